/*
 * Identifies the device's ROM by testing a fixed, ordered list of matchers and caching the first
 * one that matches, or a fallback when none does. YunOS is detected from system properties, while
 * the other ROMs are detected from Build.BRAND. Each matcher gives a ROM name and a version read
 * from a system property.
 */
package com.pelvivia.util;

import android.os.Build;
import android.text.TextUtils;

import java.util.LinkedList;
import java.util.List;

/**
 * 操作系统相关
 *  
 */
public class WlbOsUtils {

	private static RomInfo sRomInfo;
	
	/**
	 * Order matters: YunOS is tested first, so a device with ro.yunos.version set reports yunos
	 * even under a listed brand.
	 */
	private final static List<RomInfo> PREDEFINED_ROM_INFOS;
	
	private final static RomInfo UNKNOWN_ROM_INFO;
	
	static {
		PREDEFINED_ROM_INFOS = new LinkedList<WlbOsUtils.RomInfo>();
		PREDEFINED_ROM_INFOS.add(new YunOsRomInfo());

		PREDEFINED_ROM_INFOS.add(new BrandPatternRomInfo("vivo", "Funtouch OS", "ro.vivo.os.build.display.id"));
		PREDEFINED_ROM_INFOS.add(new BrandPatternRomInfo("oppo", "Color OS", "ro.build.version.opporom"));
		PREDEFINED_ROM_INFOS.add(new BrandPatternRomInfo("huawei", "EMUI", "ro.build.version.emui"));
		// Both brands read the same EMUI version property.
		PREDEFINED_ROM_INFOS.add(new BrandPatternRomInfo("honor", "EMUI", "ro.build.version.emui"));
		PREDEFINED_ROM_INFOS.add(new BrandPatternRomInfo("Xiaomi", "MIUI", "ro.build.version.incremental"));
		PREDEFINED_ROM_INFOS.add(new BrandPatternRomInfo("Meizu", "Flyme OS", "ro.build.display.id"));
		PREDEFINED_ROM_INFOS.add(new BrandPatternRomInfo("gionee", "Amigo", "ro.build.display.id"));

		UNKNOWN_ROM_INFO = new UnknownRomInfo();
	}
	
	public static RomInfo getRomInfo() {
		// The first result, including the fallback, is kept for the life of the process.
		if(sRomInfo != null)
			return sRomInfo;
		
		for(RomInfo romInfo: PREDEFINED_ROM_INFOS) {
			if(romInfo.match()) {
				sRomInfo = romInfo;
				return sRomInfo;
			}
		}
		
		sRomInfo = UNKNOWN_ROM_INFO;
		return UNKNOWN_ROM_INFO;
	}

	
	public static abstract class RomInfo{
		
		protected abstract boolean match();

		/**
		 * Returns the text from the first digit to the end, for example "Funtouch OS_9.2" gives
		 * "9.2". Empty input or input without a digit gives "".
		 */
		protected String extractRomVersion(String romName) {
			if(TextUtils.isEmpty(romName))
				return "";

			int idx = -1;
			int len = romName.length();
			for(int i = 0; i < len; i++) {
				if(Character.isDigit(romName.charAt(i))) {
					idx = i;
					break;
				}
			}

			if(idx != -1)
				return romName.substring(idx, romName.length());
			else
				return "";
		}

		public abstract String getRomName();
		
		public abstract String getRomVersion();
		
	}
	
	private static class BrandPatternRomInfo extends RomInfo {

			private String osBrand;
			private String romName;
			private String romVersionPropKey;
			
			public BrandPatternRomInfo(String osBrand, String romName, String romVersionPropKey) {
				this.osBrand = osBrand;
				this.romName = romName;
				this.romVersionPropKey = romVersionPropKey;
			}

			@Override
			public String getRomName() {
				return romName;
			}

			@Override
			public String getRomVersion() {
				// A missing property gives "" before any extraction.
				String ver = WlbUtilities.getSystemProperty(romVersionPropKey, "");
				return TextUtils.isEmpty(ver) ? "" : extractRomVersion(ver);
			}

			@Override
			protected boolean match() {
				// Compared without regard to case, so "xiaomi" matches the predefined "Xiaomi".
				return !TextUtils.isEmpty(osBrand) 
						&& osBrand.equalsIgnoreCase(Build.BRAND);
			}
		}

	private static class YunOsRomInfo extends RomInfo {

		@Override
		public String getRomName() {
			return "yunos";
		}

		@Override
		public String getRomVersion() {
			// The version is returned raw, without extractRomVersion.
			return WlbUtilities.getSystemProperty("ro.yunos.version", "");
		}

		@Override
		protected boolean match() {
			 // Matches when the YunOS version property is non-empty, or when the VM name contains
			 // "lemur" in any case.
			 String ver = WlbUtilities.getSystemProperty("ro.yunos.version", "");
			 String name = WlbUtilities.getSystemProperty("java.vm.name", "");
			 
			 return !TextUtils.isEmpty(ver) 
					 || (!(TextUtils.isEmpty(name)) &&  name.toLowerCase().contains("lemur"));
		}
		
	}
	
	/**
	 * Never chosen by the scan because match is false. getRomInfo falls back to it.
	 */
	private static class UnknownRomInfo extends RomInfo {

		@Override
		public String getRomName() {
			return "unknow";
		}

		@Override
		public String getRomVersion() {
			return "unknow";
		}

		@Override
		protected boolean match() {
			return false;
		}
		
	}
}
