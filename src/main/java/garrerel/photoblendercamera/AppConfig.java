/*
 * Holds one app-wide constant: the name of the folder that saved pictures go in.
 */
package garrerel.photoblendercamera;

public class AppConfig {
    /** The folder under external storage that saved pictures go to. */
    public static final String folderName = "PictureBlend";
}
