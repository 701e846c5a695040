/*
 * Captures a snapshot of a device's identifiers as a JSON-serializable value object: two IMEI
 * slots, MEID, MAC, Bluetooth address, Android ID, serial and Build.DEVICE. createNewestParams is
 * the only shown way to fill an instance, and its eight fields have no setters. equals lets
 * callers compare two snapshots field by field to see whether any identifier has changed.
 */
package com.pelvivia.internal.identify;

import android.content.Context;
import android.os.Build;

import com.pelvivia.util.WlbDeviceUtils;
import com.pelvivia.util.json.IJsonAble;

/**
 * 提取的设备相关参数
 */
public class DeviceParams implements IJsonAble
{
	private String imei1;

	private String imei2;

	private String meid;

	private String mac;

	private String bluetooth;

	private String androidId;

	private String serial;

	private String device;

	/**
	 * Returns null for a null context. Otherwise every identifier is read fresh through
	 * WlbDeviceUtils, with "" passed as the fallback for a value that can't be read; only device
	 * comes straight from Build.DEVICE.
	 */
	public static DeviceParams createNewestParams(Context context)
	{
		if (context == null)
		{
			return null;
		}
		DeviceParams params = new DeviceParams();
		params.imei1 = WlbDeviceUtils.getIMEI(context, "");
		params.imei2 = WlbDeviceUtils.getIMEI2(context, "");
		params.meid = WlbDeviceUtils.getMEID(context, "");
		// 得到mac地址
		params.mac = WlbDeviceUtils.getMAC(context, "");
		// 得到bluetooth
		params.bluetooth = WlbDeviceUtils.getBtAddress(context, "");
		// 得到androidId
		params.androidId = WlbDeviceUtils.getAndroidID(context, "");
		// 得到序列号
		params.serial = WlbDeviceUtils.getSerial(context, "");
		// 得到device--设备参数
		params.device = Build.DEVICE;
		return params;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
		{
			return true;
		}
		if (obj instanceof DeviceParams)
		{
			DeviceParams other = (DeviceParams) obj;
			// All eight fields must match. equals is called on the other instance's values, so
			// those values must be non-null for the comparison to complete.
			return other.imei1.equals(imei1) && other.imei2.equals(imei2) && other.meid.equals(meid)
					&& other.mac.equals(mac) && other.bluetooth.equals(bluetooth) && other.serial.equals(serial)
					&& other.device.equals(device) && other.androidId.equals(androidId);
		}
		return false;
	}

	public String getAndroidId()
	{
		return androidId;
	}

	public String getBluetooth()
	{
		return bluetooth;
	}

	public String getDevice()
	{
		return device;
	}

	public String getImei1()
	{
		return imei1;
	}

	public String getImei2()
	{
		return imei2;
	}

	public String getMac()
	{
		return mac;
	}

	public String getMeid()
	{
		return meid;
	}

	public String getSerial()
	{
		return serial;
	}

}
