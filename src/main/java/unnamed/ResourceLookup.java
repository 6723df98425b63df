package unnamed;

import de.velmevel.is.ISApplication;

public class ResourceLookup {
    /**
     * Get the localised text string for a given raw string.
     * 
     * @param rawString Raw string (e.g: "Cancel" or "Save")
     * @return Localized string (e.g: "Abbrechen" or "Speichern")
     */
    public static String getLocalizedText(String rawString) {
        // Null input returns null without a lookup.
        if(rawString != null) {
	        String localizedText = ISApplication.getRessourceText(rawString, null);//lookup on raw
	        if(localizedText == null) {
	        	//retry with normalized key, falling back to the raw string
	            localizedText = ISApplication.getRessourceText(rawString.toLowerCase().replaceAll(" ", "_"), rawString);
	        }
	        // The second lookup normalises the key, e.g. "Save As" becomes "save_as", and passes
	        // the raw string as the second argument.
	        rawString = localizedText;
        }
        return rawString;
    }
}
