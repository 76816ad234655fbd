/*
 * Reads an image file, re-encodes it as PNG bytes and keeps the result in a static concurrent map
 * keyed by the path string, so later calls with the same path return the stored array without
 * reading the disk again.
 */
package com.garrara.pdfutils;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public class ImageToByte {
	
	private static Map<String, byte[]> cache = new ConcurrentHashMap<String, byte[]>();

    public static byte[] getImage(String path) throws Exception{
        byte[] ret = null;
        if(cache != null) {
        	if((ret = cache.get(path)) != null) return ret;
        }
        BufferedImage img = ImageIO.read(new File(path));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        out.flush();
        out.close();

        ret = out.toByteArray();
        // Two threads that miss the cache for the same path at once both decode the file, and the
        // later put replaces the earlier entry.
        cache.put(path, ret);
        
        return ret;
    }


}
