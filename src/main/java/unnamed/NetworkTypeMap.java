package unnamed;

import android.os.Build;

import java.util.HashMap;

/**
 * Maps phone type constants to device type names.
 */
final class NetworkTypeMap extends HashMap
{

    NetworkTypeMap()
    {
		// Keys are phone type values; 3 is mapped only from API 11 and shares the name of 0.
		put(Integer.valueOf(2), "ANDROIDCDMA_PHONE");
		put(Integer.valueOf(1), "ANDROIDGSM_PHONE");
		if(Build.VERSION.SDK_INT >= 11)
			put(Integer.valueOf(3), "ANDROIDGSM_UNDEFINED"); 
		put(Integer.valueOf(0), "ANDROIDGSM_UNDEFINED"); 
    }
}
