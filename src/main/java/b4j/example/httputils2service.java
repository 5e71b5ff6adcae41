package b4j.example;

/**
 * Static code module behind httpjob. The project calls only its globals hook; httpjob posts on its
 * own with the JDK's HTTP client.
 */
public class httputils2service {

public static String _process_globals() throws Exception{
return "";
}
}
