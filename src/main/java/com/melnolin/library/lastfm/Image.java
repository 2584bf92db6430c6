/*
 * Holds one image's main URL plus per-size URLs inherited from ImageHolder, built from a DOM
 * element by the shared FACTORY.
 */
package com.melnolin.library.lastfm;

import java.util.Locale;

/** Represents an image with several sizes. */
public class Image extends ImageHolder {
	static final ItemFactory<Image> FACTORY = new ImageFactory();
	String url;
	Image() {}
	
	public String getUrl() {
		return this.url;
	}

	private static class ImageFactory implements ItemFactory<Image> {

		@Override
		public Image createItemFromElement(DomElement element) {
			Image data = new Image();
			data.url = element.getChildText("url");
			
			for (DomElement sizeElem : element.getChild("sizes").getChildren("size")) {
			    String nameAttr = sizeElem.getAttribute("name");
			    
			    ImageSize size;
			    if (nameAttr == null) {
			    	size = ImageSize.LARGESQUARE;
			    } else {
			    	size = null;
			    	try {
			    		// Locale.ENGLISH keeps the uppercasing the same across device locales, so
			    		// "medium" becomes "MEDIUM"; a name with no matching ImageSize constant
			    		// throws, leaving size null so that entry is skipped.
			    		size = ImageSize.valueOf(nameAttr.toUpperCase(Locale.ENGLISH));
			    	} catch (IllegalArgumentException ex) {
			    		// ignore
			    	}
			    }
			    	
		        if (size != null) {
		            data.imageUrls.put(size, sizeElem.getText());
		        }
			}
			
			return data;
		}

	}
}
