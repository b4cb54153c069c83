package com.lanbeto.platform.switchadmin;

import com.lanbeto.platform.OutParameter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Handle to a configuration stored by the native layer, identified only by type, name and version.
 * It holds no configuration data itself. Each operation passes these three values to
 * ConfigurationUtils and turns any status other than Ok into a ConfigurationException carrying the
 * native error message.
 */
public class Configuration
{
    public final String type;
    public final String name;
    public final String version;

    public Configuration(String type, String name, String version)
    {
        // A null becomes an empty string, so toString never prints "null" and native calls always
        // receive non-null identifiers.
        this.type = type == null ? "" : type;
        this.name = name == null ? "" : name;
        this.version = version == null ? "" : version;
    }

    /**
     * Create an instance of Configuration containing the data from a resource
     * in the classpath.
     *
     * @param resourceIdentifier The resource name of the configuration file.
     * @param substitutions String representation of the variables and the values with which they will be
     *                      substituted. The substitutions are of the form:
     *                      "var1=value1, var2=value2, var3=value3, ..."
     *
     * @return A Configuration object with the identifier of the newly loaded configuration.
     *
     * @throws ConfigurationException on error.
     */
    public static Configuration loadResource(String resourceIdentifier, String substitutions)
        throws
            ConfigurationException
    {
        // A null substitution list is treated as no substitutions.
        if (substitutions == null)
        {
            substitutions = "";
        }

        String data = readResourceData(resourceIdentifier);
        // The resource name also serves as the identifier in load messages. No substitution file
        // data is passed, and throttling is not ignored, so a throttled load throws.
        return load(resourceIdentifier, data, substitutions, "", false);
    }

    /**
     * Create an instance of Configuration object containing the data from a resource
     * in the classpath.
     *
     * @param resourceIdentifier The resource name of the configuration file.
     * @param substitutions String representation of the variables and the values with which they will be
     *                      substituted. The substitutions are of the form:
     *                      "var1=value1, var2=value2, var3=value3, ..."
     * @param substitutionFileName The name of the file that contains the substitution file data or null.
     *
     * @return A Configuration object with the identifier of the newly loaded configuration.
     *
     * @throws ConfigurationException on error.
     */
    public static Configuration loadResource(String resourceIdentifier,
                                             String substitutions,
                                             String substitutionFileName)
        throws
            ConfigurationException
    {
        String substitutionFileData;

        if (substitutions == null)
        {
            substitutions = "";
        }

        String configurationData = readResourceData(resourceIdentifier);

        // An absent substitution file is passed on as empty data rather than null.
        if (substitutionFileName == null)
        {
            substitutionFileData = "";
        }
        else
        {
            substitutionFileData = readResourceData(substitutionFileName);
        }

        return load(resourceIdentifier, configurationData, substitutions, substitutionFileData, false);
    }

    /**
     * Create an instance of Configuration containing the data from a file.
     *
     * @param identifier The name of the file that contains the configuration data.
     * @param substitutions String representation of the variables and the values with which they will be
     *                      substituted. The substitutions are of the form:
     *                      "var1=value1, var2=value2, var3=value3, ..."
     *
     * @return A Configuration object with the identifier of the newly loaded configuration.
     *
     * @throws ConfigurationException on error.
     */
    public static Configuration loadFile(String identifier, String substitutions)
        throws
            ConfigurationException
    {
        if (substitutions == null)
        {
            substitutions = "";
        }

        String data = readFileData(identifier);
        return load(identifier, data, substitutions, "", false);
    }

    /**
     * Create an instance of Configuration object containing the data from a file.
     *
     * @param identifier The name of the file that contains the configuration data.
     * @param substitutions String representation of the variables and the values with which they will be
     *                      substituted. The substitutions are of the form:
     *                      "var1=value1, var2=value2, var3=value3, ..."
     * @param substitutionFileName The name of the file that contains the substitution file data or null.
     *
     * @return A Configuration object with the identifier of the newly loaded configuration.
     *
     * @throws ConfigurationException on error.
     */
    public static Configuration loadFile(String identifier,
                                             String substitutions,
                                             String substitutionFileName)
        throws
            ConfigurationException
    {
        String substitutionFileData;

        // A null substitution list is treated as no substitutions.
        if (substitutions == null)
        {
            substitutions = "";
        }

        String configurationData = readFileData(identifier);

        if (substitutionFileName == null)
        {
            substitutionFileData = "";
        }
        else
        {
            substitutionFileData = readFileData(substitutionFileName);
        }

        // Throttling is not ignored here, so a throttled load throws instead of being attempted.
        return load(identifier, configurationData, substitutions, substitutionFileData, false);
    }

    /**
     * Create an instance of Configuration object containing the data a string.
     *
     * @param identifier The name of the data source  to include in output messages.
     *                   Can be used to specify where the data in configurationData
     *                   came from.
     * @param configurationData The data to use as the configuration.
     * @param substitutions String representation of the variables and the values with which they will be
     *                      substituted. The substitutions are of the form:
     *                      "var1=value1, var2=value2, var3=value3, ..."
     * @param substitutionFileData The data that contains the substitutions or null.
     *
     * @param ignoreThrottle Throttling determines whether configuration data can
     *        be updated based on the type of change (i.e. can the configuration data
     *        be updated to the same version). When this parameter is
     *        set to false, if the deployment would result in a throttled
     *        error, it will not be attempted and a ConfigurationException
     *        will be thrown.
     *
     * @return A Configuration object with the identifier of the newly loaded configuration.
     *
     * @throws ConfigurationException on error.
     */
    public static Configuration load(String identifier,
                                     String configurationData,
                                     String substitutions,
                                     String substitutionFileData,
                                     boolean ignoreThrottle)
        throws
            ConfigurationException
    {
        // The native loadData fills these. Type, name and version are read only after it returns
        // Ok.
        OutParameter<String> type = new OutParameter<String>();
        OutParameter<String> name = new OutParameter<String>();
        OutParameter<String> version = new OutParameter<String>();
        OutParameter<String> errorMessage = new OutParameter<String>();

        ConfigurationUtils configurationUtils =
            new ConfigurationUtils();

        // Always false on this path. No caller of load can request a forced local load.
        boolean forceLocal = false;
        Status status = configurationUtils.loadData(identifier,
                                                    configurationData,
                                                    forceLocal,
                                                    ignoreThrottle,
                                                    substitutions,
                                                    substitutionFileData,
                                                    type,
                                                    name,
                                                    version,
                                                    errorMessage);

        // The status is checked before any out parameter is read, because the identifiers are used
        // only on success.
        if (status != Status.Ok)
        {
            throw new ConfigurationException(errorMessage.getValue());
        }

        // The handle takes its identifiers from what the native layer reports, not from caller
        // input, so later calls name exactly the stored configuration.
        return new Configuration(type.getValue(), name.getValue(), version.getValue());
    }

    /**
     * Activate this configuration.
     *
     * @throws ConfigurationException on error.
     */
    public void activate()
        throws
            ConfigurationException
    {
        ConfigurationUtils configurationUtils =
            new ConfigurationUtils();
        OutParameter<String> errorMessage = new OutParameter<String>();

        Status status = configurationUtils.activate(type,
                                                    name,
                                                    version,
                                                    errorMessage);

        // The native error message becomes the exception message.
        if (status != Status.Ok)
        {
            throw new ConfigurationException(errorMessage.getValue());
        }
    }

    /**
     * Deactivate this configuration.
     *
     * @throws ConfigurationException on error.
     */
    public void deactivate()
        throws
            ConfigurationException
    {
        ConfigurationUtils configurationUtils =
            new ConfigurationUtils();
        OutParameter<String> errorMessage = new OutParameter<String>();

        Status status = configurationUtils.deactivate(type,
                                                      name,
                                                      version,
                                                      errorMessage);

        if (status != Status.Ok)
        {
            throw new ConfigurationException(errorMessage.getValue());
        }
    }

    /**
     * Remove this configuration.
     *
     * @throws ConfigurationException on error.
     */
    public void remove()
        throws
            ConfigurationException
    {
        ConfigurationUtils configurationUtils =
            new ConfigurationUtils();
        OutParameter<String> errorMessage = new OutParameter<String>();

        Status status = configurationUtils.remove(type,
                                                  name,
                                                  version,
                                                  errorMessage);

        if (status != Status.Ok)
        {
            throw new ConfigurationException(errorMessage.getValue());
        }
    }

    /**
     * Export the configuration.
     *
     * @throws ConfigurationException on error.
     *
     * @return The configuration data as a string.
     */
    public String export()
        throws
            ConfigurationException
    {
        ConfigurationUtils configurationUtils =
            new ConfigurationUtils();

        OutParameter<String> errorMessage = new OutParameter<String>();
        OutParameter<String> exportedData = new OutParameter<String>();

        Status status = configurationUtils.exportData(type,
                                                      name,
                                                      version,
                                                      exportedData,
                                                      errorMessage);

        // exportedData is read only when the status is Ok.
        if (status != Status.Ok)
        {
            throw new ConfigurationException(errorMessage.getValue());
        }

        return exportedData.getValue();
    }

    /**
     * Get an array of display column names.
     *
     * @return An array of strings with the names of the display columns in the order in which they appear in
     *         output.
     */
    public static String[] displayColumnNames()
    {
        ConfigurationUtils configurationUtils =
            new ConfigurationUtils();

        OutParameter<String[]> columnNames = new OutParameter<String[]>();
        OutParameter<int[]> columnTypes = new OutParameter<int[]>();
        OutParameter<String[]> columnUniqueIds = new OutParameter<String[]>();

        // The full schema is fetched even though only the names are returned. This call has no
        // status, so nothing here throws.
        configurationUtils.getDisplaySchema(columnNames, columnTypes, columnUniqueIds);

        return columnNames.getValue();
    }

    /**
     * Get an array of display column types.
     *
     * @return An int array of the types associated with each column.
     */
    public static int[] displayColumnTypes()
    {
        ConfigurationUtils configurationUtils =
            new ConfigurationUtils();

        OutParameter<String[]> columnNames = new OutParameter<String[]>();
        OutParameter<int[]> columnTypes = new OutParameter<int[]>();
        OutParameter<String[]> columnUniqueIds = new OutParameter<String[]>();

        // The types come from the same schema call as displayColumnNames, so index i of each array
        // describes the same column.
        configurationUtils.getDisplaySchema(columnNames, columnTypes, columnUniqueIds);

        return columnTypes.getValue();
    }

    /**
     * Get a string representation of this Configuration.
     *
     * @return The type, name and version of this configuration.
     */
    @Override
    public String toString()
    {
        return "type: " + type + ", name: " + name + ", version: " + version;
    }

    /**
     * Get the configuration information as an array.
     *
     * @param history if true, return historical data for this configuration.
     *                otherwise, return the current configuration data.
     * @return An array as a byte array. The application can convert this to a string if desired.
     * @throws ConfigurationException on error.
     */
    public byte[] display(Boolean history)
        throws
            ConfigurationException
    {
        ConfigurationUtils configurationUtils =
            new ConfigurationUtils();
        Status status;
        OutParameter<byte[]> report = new OutParameter<byte[]>();
        OutParameter<String> errorMessage = new OutParameter<String>();

        // history is a Boolean object, so passing null throws NullPointerException when it is
        // unboxed.
        if (history)
        {
            status = configurationUtils.displayHistory(type,
                                                       name,
                                                       version,
                                                       report,
                                                       errorMessage);
        }
        else
        {
            status = configurationUtils.display(type,
                                                name,
                                                version,
                                                report,
                                                errorMessage);
        }

        if (status != Status.Ok)
        {
            throw new ConfigurationException(errorMessage.getValue());
        }

        // The report is returned as raw bytes. Converting them to text is left to the caller.
        return report.getValue();
    }

    /**
     * Clear out all the historical data for the Configuration.
     *
     * @param cutoffDate The date before which, to remove historical changes. The
     *                   historical data for the day specified in cutoffDate will not
     *                   be removed.
     *
     *                   The cutoffDate value should be of the form yyyy-mm-dd
     *                   (Example: 2015-03-01).
     * @throws ConfigurationException on error.
     */
    public void clearHistory(String cutoffDate)
        throws
            ConfigurationException
    {
        ConfigurationUtils configurationUtils =
            new ConfigurationUtils();
        OutParameter<String> errorMessage = new OutParameter<String>();

        // A null cutoff is passed to the native call as an empty string, so the native call never
        // receives null.
        if (cutoffDate == null)
        {
            cutoffDate = "";
        }

        Status status = configurationUtils.clearHistory(type,
                                                         name,
                                                         version,
                                                         cutoffDate,
                                                         errorMessage);

        if (status != Status.Ok)
        {
            throw new ConfigurationException(errorMessage.getValue());
        }
    }

    /**
     * Reads a whole classpath resource into a string. A missing resource and a read failure both
     * surface as ConfigurationException, with different messages.
     */
    private static String readResourceData(String resourceFileName)
        throws
            ConfigurationException
    {
        // The lookup goes through the current thread's context class loader, so an application's
        // resources are found whichever loader loaded them.
        ClassLoader contextClassLoader = Thread.currentThread().getContextClassLoader();
        InputStream inputStream = contextClassLoader.getResourceAsStream(resourceFileName);
        // getResourceAsStream returns null rather than throwing when nothing matches the name.
        if (inputStream == null)
        {
            throw new ConfigurationException("Cannot find or open configuration file " + resourceFileName);
        }

        ByteArrayOutputStream data = new ByteArrayOutputStream();
        // The resource is copied in chunks of at most 1024 bytes. For example, a 2500-byte
        // resource arrives as reads of 1024, 1024 and 452 bytes, then -1 marks the end.
        byte[] buffer = new byte[1024];

        try (inputStream)
        {
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) != -1)
            {
                // Only the count actually read is written, so stale bytes from an earlier, longer
                // chunk are never copied.
                data.write(buffer, 0, bytesRead);
            }

            // Decoding as UTF-8 happens only after all bytes are collected, so a multi-byte
            // character split across two chunks still decodes correctly.
            return data.toString(StandardCharsets.UTF_8.name());
        }
        catch (IOException ex)
        {
            // The IOException is kept as the cause.
            throw new ConfigurationException("Error reading configuration file " + resourceFileName, ex);
        }
    }

    /**
     * Reads a file from the file system path given. An unreadable or missing path surfaces as
     * ConfigurationException with the IOException as the cause.
     */
    private static String readFileData(String filePathName)
        throws
            ConfigurationException
    {
        try
        {
            // The whole file is read into memory in one call.
            return new String(Files.readAllBytes(Paths.get(filePathName)));
        }
        catch (IOException ex)
        {
            throw new ConfigurationException("Error opening or reading file: " + filePathName, ex);
        }
    }
}
