package dfki.km.medico.common.filesystem;

public class FileNameUtils {

	/**
	 * Shortens a file name for display: the file name after the last '/',
	 * cut to its last maxLength characters behind "...".
	 */
	public static String abbreviateFilename(String fileName, int maxLength) {
		String name = fileName.substring(fileName.lastIndexOf('/') + 1);
		if (name.length() <= maxLength) {
			return name;
		}
		return "..." + name.substring(name.length() - maxLength);
	}
}
