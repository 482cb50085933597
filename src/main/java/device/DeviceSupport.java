/*
 * Works out from Build.MODEL whether smoothing is supported on the running device, and whether the
 * device is one particular model.
 */
package device;

import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public class DeviceSupport {

	private static List<String> unsupportedModels = new ArrayList<String>() {
		{
			add("HE-E760");
			add("C8650");
			add("HTC Wildfire");
			add("DROID2");
			add("Nexus One");
			add("ME811");
		}
	};

	/**
	 * Set once when the class initializes, by exact, case-sensitive comparison of Build.MODEL with
	 * five model strings; being public and not final, it can still be reassigned.
	 */
	public static boolean smoothSupported = isModelAllowed();

	private static boolean isModelAllowed() {
		String model = Build.MODEL;

		if (model.equals("GT-I9300")) {
			return false;
		} else if (model.equals("GT-N7100")) {
			return false;
		} else if (model.equals("GT-N7102")) {
			return false;
		} else if (model.equals("GT-N7108")) {
			return false;
		} else if (model.equals("SCH-N719")) {
			return false;
		}
		return true;

	}

	
	public static boolean isMiOnePlus(){
		if(Build.MODEL.equals("MI-ONE Plus")){
			return true;
		}else {
			return false;
		}
	}
}
