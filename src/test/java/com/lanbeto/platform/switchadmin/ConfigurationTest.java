/*
 * Checks Configuration end to end against the switchadmin native library: loading from a string, a
 * resource or a file with substitutions, the activate, deactivate and remove rules, the reports
 * and the managed types' annotations. Most tests load through load, which fills DATA's one
 * placeholder, and read state back through report, which turns display output into lines of
 * tab-separated fields. Failures are compared by exact message text.
 */
package com.lanbeto.platform.switchadmin;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanbeto.platform.annotation.Key;
import com.lanbeto.platform.annotation.KeyList;
import com.lanbeto.platform.annotation.Managed;

import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Types;
import java.time.LocalDate;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The jobs of Configuration and the managed types, with the stand-in native layer from stubs/
 * loaded in place of the node. Each test names its own configuration, as the store is shared.
 */
class ConfigurationTest
{
    /**
     * The only placeholder is ${name}, filled from the substitutions, so loading x gives the
     * identity type: test, name: x, version: 1 that the messages quote.
     */
    private static final String DATA = "type = test\nname = ${name}\nversion = 1\n";

    @BeforeAll
    static void startNode()
    {
        // Being in @BeforeAll, the library loads once, before the first test, and stays loaded for
        // the rest of the run.
        System.loadLibrary("switchadmin");
    }

    /**
     * Loads DATA from a string under the identifier test data, which prefixes load failures; the
     * final false keeps throttling on, so loading the same name twice fails.
     */
    private static Configuration load(String name)
        throws
            ConfigurationException
    {
        return Configuration.load("test data", DATA, "name=" + name, null, false);
    }

    private static String[] report(Configuration configuration, boolean history)
        throws
            ConfigurationException
    {
        // String.split drops trailing empty strings, so a report ending in a newline yields one
        // element per line, while an empty report yields one empty string, not an empty array.
        return new String(configuration.display(history), StandardCharsets.UTF_8).split("\n");
    }

    // Loading

    @Test
    void loadResourceSubstitutesWithAndWithoutSubstitutionFile()
        throws
            ConfigurationException
    {
        // Both name and realm come from the substitution string, and the export check finds the
        // realm value in the adminRealmName line.
        Configuration plain = Configuration.loadResource("example.properties", "name=resource, realm=given");
        assertEquals("resource", plain.name);
        assertTrue(plain.export().contains("adminRealmName = given\n"));

        // The substitutions win over the file for name; realm comes from the file.
        Configuration withFile =
            Configuration.loadResource("example.properties", "name=resourceWithFile", "example-substitutions.properties");
        assertEquals("resourceWithFile", withFile.name);
        assertTrue(withFile.export().contains("adminRealmName = fileRealm\n"));
    }

    @Test
    void loadFileSubstitutes()
        throws
            ConfigurationException
    {
        Configuration configuration =
            Configuration.loadFile("src/test/resources/example.properties", "name=file, realm=given");
        // Only the name is substituted; type and version come from the file, so the handle's text
        // mixes both sources.
        assertEquals("type: switchadmin.Authenticator, name: file, version: 1.0", configuration.toString());
    }

    @Test
    void loadFileReadsItsSubstitutionFileFromDisk(@TempDir Path directory)
        throws
            ConfigurationException, IOException
    {
        Path file = Files.writeString(directory.resolve("disk.properties"), DATA + "realm = ${realm}\n");
        Path substitutionFile = Files.writeString(directory.resolve("disk-substitutions.properties"), "realm = disk\n");

        Configuration configuration = Configuration.loadFile(file.toString(), "name=disk", substitutionFile.toString());
        // The realm line was appended last, so endsWith proves ${realm} was replaced by the value
        // disk from the substitution file on disk.
        assertTrue(configuration.export().endsWith("realm = disk\n"));
    }

    @Test
    void loadResourceUsesTheContextClassLoader(@TempDir Path directory)
        throws
            ConfigurationException, IOException
    {
        // The file lies in a fresh temp directory that only the new URLClassLoader can see, so
        // finding it proves the lookup goes through the context class loader.
        Files.writeString(directory.resolve("context.properties"), DATA);
        Thread thread = Thread.currentThread();
        ClassLoader previous = thread.getContextClassLoader();
        try (URLClassLoader classLoader = new URLClassLoader(new URL[] { directory.toUri().toURL() }, previous))
        {
            thread.setContextClassLoader(classLoader);
            assertEquals("context", Configuration.loadResource("context.properties", "name=context").name);
        }
        finally
        {
            // Restored in finally so that later tests on this thread do not resolve resources
            // through the closed loader.
            thread.setContextClassLoader(previous);
        }
    }

    @Test
    void loadFromStringIsThrottledUnlessIgnored()
        throws
            ConfigurationException
    {
        Configuration configuration = load("throttled");
        // Same identity with changed content, so the second load counts as a reload.
        String changed = DATA + "extra = 1\n";

        ConfigurationException throttled = assertThrows(ConfigurationException.class,
            () -> Configuration.load("test data", changed, "name=throttled", null, false));
        assertEquals("test data: type: test, name: throttled, version: 1 is already loaded", throttled.getMessage());
        assertEquals(DATA.replace("${name}", "throttled"), configuration.export());

        // With true the reload goes through, and the earlier handle already exports the new data
        // without being loaded again.
        Configuration.load("test data", changed, "name=throttled", null, true);
        assertEquals(changed.replace("${name}", "throttled"), configuration.export());
    }

    @Test
    void missingResourceFails()
    {
        ConfigurationException failure = assertThrows(ConfigurationException.class,
            () -> Configuration.loadResource("missing.properties", null));
        assertEquals("Cannot find or open configuration file missing.properties", failure.getMessage());
    }

    @Test
    void unreadableFileFails()
    {
        ConfigurationException failure = assertThrows(ConfigurationException.class,
            () -> Configuration.loadFile("missing.properties", null));
        assertEquals("Error opening or reading file: missing.properties", failure.getMessage());
        // Unlike the resource case, a file failure keeps the underlying IOException as its cause.
        assertTrue(failure.getCause() instanceof IOException);
    }

    // State

    @Test
    void activateMakesItActiveOnce()
        throws
            ConfigurationException
    {
        Configuration configuration = load("activated");
        configuration.activate();
        // Matching up to the tab after Active checks type, name, version and state together; the
        // time field follows.
        assertTrue(report(configuration, false)[0].startsWith("test\tactivated\t1\tActive\t"));

        ConfigurationException failure = assertThrows(ConfigurationException.class, configuration::activate);
        assertEquals("type: test, name: activated, version: 1 is already active", failure.getMessage());
    }

    @Test
    void deactivateMakesItInactive()
        throws
            ConfigurationException
    {
        Configuration configuration = load("deactivated");
        // A fresh load starts inactive, so deactivate fails before any activate.
        ConfigurationException failure = assertThrows(ConfigurationException.class, configuration::deactivate);
        assertEquals("type: test, name: deactivated, version: 1 is not active", failure.getMessage());

        configuration.activate();
        configuration.deactivate();
        assertTrue(report(configuration, false)[0].contains("\tInactive\t"));
    }

    @Test
    void removeDropsOnlyAnInactiveConfiguration()
        throws
            ConfigurationException
    {
        Configuration configuration = load("removed");
        configuration.activate();
        ConfigurationException active = assertThrows(ConfigurationException.class, configuration::remove);
        assertEquals("type: test, name: removed, version: 1 is active", active.getMessage());

        configuration.deactivate();
        configuration.remove();
        // After removal the handle no longer resolves; export is used as the probe and fails with
        // not loaded.
        ConfigurationException gone = assertThrows(ConfigurationException.class, configuration::export);
        assertEquals("type: test, name: removed, version: 1 is not loaded", gone.getMessage());
    }

    // Reports

    @Test
    void exportGivesTheSubstitutedData()
        throws
            ConfigurationException
    {
        assertEquals("type = test\nname = exported\nversion = 1\n", load("exported").export());
    }

    @Test
    void displayShowsTheStateOrTheHistory()
        throws
            ConfigurationException
    {
        Configuration configuration = load("displayed");
        configuration.activate();

        String[] current = report(configuration, false);
        assertEquals(1, current.length);
        // One current line whose field count equals the number of display columns, five.
        assertEquals(Configuration.displayColumnNames().length, current[0].split("\t").length);

        String[] history = report(configuration, true);
        // Loading recorded an Inactive event and activating an Active one, oldest first; the state
        // is field 3.
        assertEquals(2, history.length);
        assertEquals("Inactive", history[0].split("\t")[3]);
        assertEquals("Active", history[1].split("\t")[3]);
    }

    @Test
    void clearHistoryDropsTheDaysBeforeTheCutoff()
        throws
            ConfigurationException
    {
        Configuration configuration = load("cleared");
        // The cutoff drops only days strictly before it, so today keeps the single event that the
        // load recorded.
        configuration.clearHistory(LocalDate.now().toString());
        assertEquals(1, report(configuration, true).length);
        // Tomorrow as cutoff drops today's event, and the empty report becomes one empty string.
        configuration.clearHistory(LocalDate.now().plusDays(1).toString());
        assertEquals("", report(configuration, true)[0]);

        Configuration clearedAll = load("clearedAll");
        clearedAll.clearHistory(null);
        assertEquals("", report(clearedAll, true)[0]);

        ConfigurationException failure = assertThrows(ConfigurationException.class,
            () -> configuration.clearHistory("2015-13-01"));
        assertTrue(failure.getMessage().contains("2015-13-01"));
    }

    @Test
    void displayColumnsAreIndexAligned()
    {
        // Names and types pair by index, so Time at position 4 is the only TIMESTAMP column.
        assertArrayEquals(new String[] { "Type", "Name", "Version", "State", "Time" }, Configuration.displayColumnNames());
        assertArrayEquals(new int[] { Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.TIMESTAMP },
                          Configuration.displayColumnTypes());
    }

    @Test
    void toStringNamesTheHandle()
    {
        assertEquals("type: t, name: , version: 1", new Configuration("t", null, "1").toString());
    }

    // Managed types

    @Test
    void managedTypesDeclareWhatTheNodeReads()
        throws
            NoSuchMethodException
    {
        // The annotations are read back by reflection, which works because Managed, KeyList and
        // Key have RUNTIME retention.
        assertTrue(CachedEngineSettings.class.isAnnotationPresent(Managed.class));
        assertArrayEquals(new Class<?>[] { OperationFailed.class },
                          CachedEngineSettings.class.getMethod("setValue", String.class, String.class).getExceptionTypes());

        // Only each type's first key is checked; for Authenticator it is the unique ByName key
        // over name.
        Key authenticatorKey = Authenticator.class.getAnnotation(KeyList.class).keys()[0];
        assertTrue(Authenticator.class.isAnnotationPresent(Managed.class));
        assertEquals("ByName", authenticatorKey.name());
        assertTrue(authenticatorKey.unique());
        assertArrayEquals(new String[] { "name" }, authenticatorKey.fields());

        Key startupWaitKey = CachedEngineStartupWait.class.getAnnotation(KeyList.class).keys()[0];
        assertTrue(CachedEngineStartupWait.class.isAnnotationPresent(Managed.class));
        assertArrayEquals(new String[] { "engineName" }, startupWaitKey.fields());
    }
}
