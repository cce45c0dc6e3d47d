/*
 * Describes a fingerprint-scanner device bound to an id passed to the base class, with a fixed
 * display name and the FSCANNER type. The impression types and finger positions it offers depend
 * on the model string stored by setDeviceModel. That setter must therefore run before either
 * query, or calling contains on the null field throws NullPointerException.
 */
package com.pelnenor.devices.multimodal.credenceid;

import com.pelnenor.biometrics.NFImpressionType;
import com.pelnenor.biometrics.NFPosition;
import com.pelnenor.devices.NDeviceType;

import java.util.EnumSet;

final class NDMCredenceIdFScannerDevice extends NDMCredenceIdDevice {

	/**
	 * Set only through setDeviceModel and null until then.
	 */
	private String deviceModel;
	public int imageWidth = 0;
	public int imageHeight = 0;
	public int imageDPI;

	NDMCredenceIdFScannerDevice(String boundDeviceId) {
		super(boundDeviceId);
	}

	public void setDeviceModel(String deviceModel) {
		this.deviceModel = deviceModel;
	}

	public String getDeviceModel() {
		return deviceModel;
	}

	@Override
	public String getDisplayName() {
		return String.format("Fingerprint scanner");
	}

	@Override
	public EnumSet<NDeviceType> getDeviceType() {
		return EnumSet.of(NDeviceType.FSCANNER);
	}

	/**
	 * Only a model whose name contains the first substring gets rolled as well as plain live scan.
	 * The second substring and every other model get plain only, so the second branch returns the
	 * same as the default.
	 */
	public NFImpressionType[] getSupportedImpressionTypes() {
		if (deviceModel.contains("Trident") ) {
			return new NFImpressionType[] {
					NFImpressionType.LIVE_SCAN_PLAIN,
					NFImpressionType.LIVE_SCAN_ROLLED,
			};
		} else if (deviceModel.contains("Credence One")) {
			return new NFImpressionType[] {
					NFImpressionType.LIVE_SCAN_PLAIN,
			};
		} else {
			return new NFImpressionType[] {
					NFImpressionType.LIVE_SCAN_PLAIN,
			};
		}
	}

	/**
	 * The first-substring model gets the ten single fingers, six adjacent two-finger pairs and
	 * both unknown positions. The second-substring model gets the ten fingers plus UNKNOWN, and
	 * any other model gets UNKNOWN alone; each call returns a new array.
	 */
	public NFPosition[] getSupportedPositions() {
		if (deviceModel.contains("Trident")) {
			return new NFPosition[] {
					NFPosition.LEFT_THUMB, NFPosition.LEFT_INDEX_FINGER, NFPosition.LEFT_MIDDLE_FINGER, NFPosition.LEFT_RING_FINGER,
					NFPosition.LEFT_LITTLE_FINGER, NFPosition.RIGHT_THUMB, NFPosition.RIGHT_INDEX_FINGER, NFPosition.RIGHT_MIDDLE_FINGER,
					NFPosition.RIGHT_RING_FINGER, NFPosition.RIGHT_LITTLE_FINGER,
					NFPosition.LEFT_INDEX_MIDDLE_FINGERS, NFPosition.LEFT_MIDDLE_RING_FINGERS, NFPosition.LEFT_RING_LITTLE_FINGERS,
					NFPosition.RIGHT_INDEX_MIDDLE_FINGERS, NFPosition.RIGHT_MIDDLE_RING_FINGERS, NFPosition.RIGHT_RING_LITTLE_FINGERS,
					NFPosition.UNKNOWN_TWO_FINGERS, NFPosition.UNKNOWN
			};
		} else if (deviceModel.contains("Credence One")) {
			return new NFPosition[] {
					NFPosition.LEFT_THUMB, NFPosition.LEFT_INDEX_FINGER, NFPosition.LEFT_MIDDLE_FINGER, NFPosition.LEFT_RING_FINGER,
					NFPosition.LEFT_LITTLE_FINGER, NFPosition.RIGHT_THUMB, NFPosition.RIGHT_INDEX_FINGER, NFPosition.RIGHT_MIDDLE_FINGER,
					NFPosition.RIGHT_RING_FINGER, NFPosition.RIGHT_LITTLE_FINGER,
					NFPosition.UNKNOWN
			};
		} else {
			return new NFPosition[] {
					NFPosition.UNKNOWN
			};
		}

	}
}
