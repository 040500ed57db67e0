package creation;

/**
 * The audio to create, set by MainActivity.prepareOutputFile before the creating-audio screen
 * opens: sourcePath is the output file the engine renders into (its extension, .mp3 or .m4a, picks
 * the codec), audioTitle the name the user typed, outputFormat the MIME type ("audio/mpeg" or
 * "audio/m4a").
 */
public final class CreationParams {
    public static String sourcePath = "";
    public static String audioTitle = "";
    public static String outputFormat = "";

    private CreationParams() {
    }
}
