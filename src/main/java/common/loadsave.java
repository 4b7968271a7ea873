/*
 * Reads UTF-8 text from class-path resources or from files, and writes it back, never throwing. A
 * failed read gives "", which zeilen turns into an empty array; a failed write only prints a
 * message. Line arrays are joined with the platform line separator when written.
 */
package common;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * text of class-path resources and of files, UTF-8
 */
public class loadsave {

    public String get_ressource(String name){
        // A missing resource gives a null stream, so readAllBytes throws and the catch returns "".
        try (InputStream in = getClass().getResourceAsStream(name)){
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e){
            System.out.println(name+" not found");
            return "";
        }
    }

    public String[] get_ressourcelines(String name){
        return zeilen(get_ressource(name));
    }

    /**
     * @return text of the file, "" where there is none
     */
    public String get_file(String name){
        try {
            return new String(Files.readAllBytes(Paths.get(name)), StandardCharsets.UTF_8);
        } catch (Exception e){
            return "";
        }
    }

    public String[] get_lines(String name){
        return zeilen(get_file(name));
    }

    public void set_file(String name, String text){
        try {
            Files.write(Paths.get(name), text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e){
            System.out.println(name+" not written: "+e);
        }
    }

    public void set_file(String name, String[] zeilen){
        set_file(name, String.join(System.getProperty("line.separator"), zeilen));
    }

    String[] zeilen(String text){
        if (text.isEmpty()) return new String[0];
        // The optional \r lets Windows and Unix line ends split alike; split drops trailing empty
        // lines.
        return text.split("\r?\n");
    }
}
