package b4j.example;

/**
 * Static code module for dates. The project calls only its globals hook.
 */
public class dateutils {

public static String _process_globals() throws Exception{
return "";
}
}
