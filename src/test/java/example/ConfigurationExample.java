/*
 * Every step reuses the one handle that loadFile returns, in the order the state rules demand:
 * activate before deactivate, deactivate before remove. The first ConfigurationException stops the
 * run, prints its message and exits with status 1, so any later step, remove included, is skipped.
 */
package example;

import com.lanbeto.platform.switchadmin.Configuration;
import com.lanbeto.platform.switchadmin.ConfigurationException;

import java.nio.charset.StandardCharsets;

/**
 * Example caller of the library: loads a configuration file, activates it, shows its report and its
 * export, deactivates it, shows its history and removes it.
 *
 * Usage: ConfigurationExample file [substitutions]
 */
public class ConfigurationExample
{
    /**
     * @param arguments The configuration file, then optionally the substitutions.
     */
    public static void main(String[] arguments)
    {
        // Stands in for the node's start: loads the stand-in native layer from stubs/.
        System.loadLibrary("switchadmin");
        try
        {
            Configuration configuration =
                Configuration.loadFile(arguments[0], arguments.length > 1 ? arguments[1] : null);
            System.out.println("Loaded: " + configuration);
            configuration.activate();
            // The header is joined with tabs to line up with the tab-separated report lines.
            System.out.println(String.join("\t", Configuration.displayColumnNames()));
            System.out.print(new String(configuration.display(false), StandardCharsets.UTF_8));
            System.out.println("Export:");
            System.out.println(configuration.export());
            configuration.deactivate();
            System.out.println("History:");
            System.out.print(new String(configuration.display(true), StandardCharsets.UTF_8));
            configuration.remove();
        }
        catch (ConfigurationException ex)
        {
            System.out.println(ex.getMessage());
            System.exit(1);
        }
    }
}
