/*
 * Loads a java.util.Properties from a named file in the app's assets and closes the stream in
 * finally, whether or not loading succeeds.
 */
package com.belvazo.msdk;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 读取Properties
 */
public class PropertiesUtils {


	/**
	 * IOExceptions are printed, not thrown. If the asset can't be opened the result is null; if
	 * loading fails midway, the partly filled Properties is returned.
	 */
	public static Properties readPropertites(Context context,String filename) {  
		
        Properties properties = null;  
        InputStream is = null;  
        try {  
        	
            // 打开asset目录下的文件  
            is = context.getResources().getAssets().open(filename);  
            //装载  
            properties = new  Properties();
            properties.load(is);  
        } catch (IOException e) {  
            e.printStackTrace();  
        } finally {  
            if (is != null) {  
                try {  
                    is.close();  
                } catch (IOException e) {  
                    e.printStackTrace();  
                }  
            }  
        }  
        return properties;  
	} 

}
