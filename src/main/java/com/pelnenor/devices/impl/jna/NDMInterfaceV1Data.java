/*
 * Exposes a Java implementation of NDMInterfaceV1 to native code as a JNA structure whose public
 * fields are native function pointers, one slot per operation in the table. Native code calls
 * through a slot into the matching private callback object, which converts native handles, strings
 * and arrays into Java objects, forwards the call to the interface held in intrf, and writes
 * results back through the by-reference arguments. Most callbacks catch any Throwable and return
 * the code from NResult.setLastError, and return 0 otherwise. The constructor must store intrf,
 * fill every slot it exports and then call write(), and getFieldOrder fixes the order of the slots
 * in native memory. The callback objects are instance fields, so each one stays reachable for as
 * long as this structure does.
 */
package com.pelnenor.devices.impl.jna;

import android.graphics.RectF;

import com.pelnenor.beans.NParameterDescriptor;
import com.pelnenor.beans.NPropertyDescriptor;
import com.pelnenor.biometrics.NBiometricStatus;
import com.pelnenor.biometrics.NEAttributes;
import com.pelnenor.biometrics.NEPosition;
import com.pelnenor.biometrics.NFAttributes;
import com.pelnenor.biometrics.NFImpressionType;
import com.pelnenor.biometrics.NFPosition;
import com.pelnenor.devices.impl.NDMDevice;
import com.pelnenor.devices.impl.NDMInterfaceV1;
import com.pelnenor.geometry.jna.NRectFData;
import com.pelnenor.images.NImage;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NCallback;
import com.pelnenor.jna.NEnumArray;
import com.pelnenor.jna.NObjectArray;
import com.pelnenor.jna.ptr.BooleanByReference;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.jna.ptr.HNStringByReference;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NTypes;
import com.pelnenor.media.NMediaFormat;
import com.pelnenor.media.NVideoFormat;
import com.pelnenor.sound.NSoundBuffer;
import com.pelnenor.util.NPropertyBag;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

import java.util.AbstractMap;
import java.util.Arrays;
import java.util.List;

/**
 * JNA lays out only the public Pointer fields, in the order given by getFieldOrder; the private
 * callback fields and intrf are plain Java state and take no space in the native structure.
 */
@SuppressWarnings("unused")
public final class NDMInterfaceV1Data extends Structure {

	/**
	 * Each private interface here extends NCallback to describe one native function signature; the
	 * int returned by invoke is the result code the native caller reads, and out-values go through
	 * the by-reference parameters.
	 */
	private interface NDMInterfaceGetSupportedDeviceTypes extends NCallback {
		int invoke(IntByReference rValue);
	}

	/**
	 * Converts the interface's device-type value with NTypes.getValue into the int that native
	 * code expects; if intrf throws, rValue is left untouched and the recorded error code is
	 * returned instead of 0.
	 */
	private final NDMInterfaceGetSupportedDeviceTypes getSupportedDeviceTypesProc = new NDMInterfaceGetSupportedDeviceTypes() {
		public int invoke(IntByReference rValue) {
			int result = 0;
			try {
				rValue.setValue(NTypes.getValue(intrf.getSupportedDeviceTypes()));
			} catch (Throwable th) {
				result = NResult.setLastError(th);
			}
			return result;
		}
	};

	private interface NDMInterfaceUpdateDeviceList extends NCallback {
		int invoke();
	}

	/**
	 * Takes no arguments and returns no value, so the only outcome the native caller sees is 0 or
	 * the error code recorded from a Throwable.
	 */
	private final NDMInterfaceUpdateDeviceList updateDeviceListProc = new NDMInterfaceUpdateDeviceList() {
		@Override
		public int invoke() {
			int result = 0;
			try {
				intrf.updateDeviceList();
			} catch (Throwable th) {
				result = NResult.setLastError(th);
			}
			return result;
		}

	};

	private interface NDMInterfaceCanUse extends NCallback {
		int invoke(Pointer pOtherPlugin, BooleanByReference rValue);
	}

	/**
	 * The other plugin arrives as a raw pointer and is passed to intrf unchanged; the boolean
	 * answer is written into rValue only when canUse returns normally.
	 */
	private final NDMInterfaceCanUse canUseProc = new NDMInterfaceCanUse() {
		public int invoke(Pointer pOtherPlugin, BooleanByReference rValue) {
			int result = 0;
			try {
				rValue.setValue(intrf.canUse(pOtherPlugin));
			} catch (Throwable th) {
				result = NResult.setLastError(th);
			}
			return result;
		}
	};

	private interface NDMInterfaceDeviceAdded extends NCallback {
		int invoke(Pointer pDevice, Pointer pPlugin, Pointer pParam);
	}

	/**
	 * Exported only when the constructor's devicesEventsSupported flag is true; the device, plugin
	 * and parameter pointers are forwarded to intrf without any conversion.
	 */
	private final NDMInterfaceDeviceAdded deviceAddedProc = new NDMInterfaceDeviceAdded() {
		@Override
		public int invoke(Pointer pDevice, Pointer pPlugin, Pointer pParam) {
			int result = 0;
			try {
				intrf.deviceAdded(pDevice, pPlugin, pParam);
			} catch (Throwable th) {
				result = NResult.setLastError(th);
			}
			return result;
		}
	};

	private interface NDMInterfaceDeviceLost extends NCallback {
		int invoke(Pointer pDevice, Pointer pPlugin, Pointer pParam);
	}

	/**
	 * Shares the signature and the devicesEventsSupported condition of the device-added callback
	 * and only forwards the three pointers.
	 */
	private final NDMInterfaceDeviceLost deviceLostProc = new NDMInterfaceDeviceLost() {
		@Override
		public int invoke(Pointer pDevice, Pointer pPlugin, Pointer pParam) {
			int result = 0;
			try {
				intrf.deviceLost(pDevice, pPlugin, pParam);
			} catch (Throwable th) {
				result = NResult.setLastError(th);
			}
			return result;
		}
	};

	private interface NDMInterfaceDeviceRemoved extends NCallback {
		int invoke(Pointer pDevice, Pointer pPlugin, Pointer pParam);
	}

	/**
	 * Like the added and lost callbacks, this slot is filled only when device events are
	 * supported, and its result is 0 unless intrf throws.
	 */
	private final NDMInterfaceDeviceRemoved deviceRemovedProc = new NDMInterfaceDeviceRemoved() {
		@Override
		public int invoke(Pointer pDevice, Pointer pPlugin, Pointer pParam) {
			int result = 0;
			try {
				intrf.deviceRemoved(pDevice, pPlugin, pParam);
			} catch (Throwable th) {
				result = NResult.setLastError(th);
			}
			return result;
		}
	};

	private interface NDMInterfaceGetDeviceType extends NCallback {
		int invoke(Pointer pDevice, IntByReference rValue);
	}

	/**
	 * The device type for the given native device is mapped to its int form by NTypes.getValue
	 * before it is stored in rValue.
	 */
	private final NDMInterfaceGetDeviceType getDeviceTypeProc = new NDMInterfaceGetDeviceType() {
		@Override
		public int invoke(Pointer pDevice, IntByReference rValue) {
			int result = 0;
			try {
				rValue.setValue(NTypes.getValue(intrf.getDeviceType(pDevice)));
			} catch (Throwable th) {
				result = NResult.setLastError(th);
			}
			return result;
		}
	};

	private interface NDMInterfaceGetDeviceParent extends NCallback {
		int invoke(Pointer pDevice, PointerByReference rpParentPlugin, PointerByReference rpParentHandle);
	}

	/**
	 * The parent is returned as a pair whose key is the parent plugin pointer and whose value is
	 * the parent handle, and each part goes to its own out-parameter.
	 */
	private final NDMInterfaceGetDeviceParent getDeviceParentProc = new NDMInterfaceGetDeviceParent() {
		@Override
		public int invoke(Pointer pDevice, PointerByReference rpParentPlugin, PointerByReference rpParentHandle) {
			int result = 0;
			try {
				// A null entry means the device has no parent; both out-pointers are then set to
				// null. For an entry (P, H), rpParentPlugin receives P and rpParentHandle receives
				// H.
				AbstractMap.SimpleEntry<Pointer,Pointer> parent = intrf.getDeviceParent(pDevice);
				rpParentPlugin.setValue(parent == null ? null : parent.getKey());
				rpParentHandle.setValue(parent == null ? null : parent.getValue());
			} catch (Throwable th) {
				result = NResult.setLastError(th);
			}
			return result;
		}
	};

	private interface NDMInterfaceGetDeviceId extends NCallback {
		int invoke(Pointer pDevice, HNStringByReference rhValue);
	}

	/**
	 * Converts the Java id string into a native HNString and hands that handle to the caller
	 * through rhValue.
	 */
	private final NDMInterfaceGetDeviceId getDeviceIdProc = new NDMInterfaceGetDeviceId() {
		@Override
		public int invoke(Pointer pDevice, HNStringByReference rhValue) {
			int result = 0;
			// After setValue succeeds, hValue is set to null so the finally block frees nothing;
			// ownership has passed to the native caller. If setValue throws, hValue is still set
			// and the finally block frees it.
			HNString hValue = NTypes.toNativeString(intrf.getDeviceId(pDevice));
			try {
				rhValue.setValue(hValue);
				hValue = null;
			} finally {
				NTypes.free(hValue);
			}
			return result;
		}
	};

	private interface NDMInterfaceGetDeviceDisplayName extends NCallback {
		int invoke(Pointer pDevice, HNStringByReference rhValue);
	}

	/**
	 * Uses the same ownership hand-off as the id callback, but the conversion sits inside a try,
	 * so a Throwable from intrf or from the string conversion becomes an error code.
	 */
	private final NDMInterfaceGetDeviceDisplayName getDeviceDisplayNameProc = new NDMInterfaceGetDeviceDisplayName() {
		@Override
		public int invoke(Pointer pDevice, HNStringByReference rhValue) {
			int result = 0;
			try {
				HNString hValue = NTypes.toNativeString(intrf.getDeviceDisplayName(pDevice));
				try {
					// Clearing hValue after the store is what keeps the finally block from freeing
					// a string the caller now owns.
					rhValue.setValue(hValue);
					hValue = null;
				} finally {
					NTypes.free(hValue);
				}
			} catch (Throwable th) {
				result = NResult.setLastError(th);
			}
			return result;
		}
	};

	private interface NDMInterfaceGetDeviceMake extends NCallback {
		int invoke(Pointer pDevice, HNStringByReference rhValue);
	}

	/**
	 * Converts the make string to a native HNString and moves it into rhValue, freeing it only if
	 * the store itself fails.
	 */
	private final NDMInterfaceGetDeviceMake getDeviceMakeProc = new NDMInterfaceGetDeviceMake() {
		@Override
		public int invoke(Pointer pDevice, HNStringByReference rhValue) {
			int result = 0;
			HNString hValue = NTypes.toNativeString(intrf.getDeviceMake(pDevice));
			try {
				rhValue.setValue(hValue);
				hValue = null;
			} finally {
				NTypes.free(hValue);
			}
			return result;
		}
	};

	private interface NDMInterfaceGetDeviceModel extends NCallback {
		int invoke(Pointer pDevice, HNStringByReference rhValue);
	}

	/**
	 * Handles the model string with the same convert, store, clear and free-on-failure sequence as
	 * the make and id callbacks.
	 */
	private final NDMInterfaceGetDeviceModel getDeviceModelProc = new NDMInterfaceGetDeviceModel() {
		@Override
		public int invoke(Pointer pDevice, HNStringByReference rhValue) {
			int result = 0;
			HNString hValue = NTypes.toNativeString(intrf.getDeviceModel(pDevice));
			try {
				rhValue.setValue(hValue);
				hValue = null;
			} finally {
				NTypes.free(hValue);
			}
			return result;
		}
	};

	private interface NDMInterfaceGetDeviceSerialNumber extends NCallback {
		int invoke(Pointer pDevice, HNStringByReference rhValue);
	}

	/**
	 * Handles the serial number string with the same hand-off as the other string getters, so
	 * rhValue receives the only live copy of the native string.
	 */
	private final NDMInterfaceGetDeviceSerialNumber getDeviceSerialNumberProc = new NDMInterfaceGetDeviceSerialNumber() {
		@Override
		public int invoke(Pointer pDevice, HNStringByReference rhValue) {
			int result = 0;
			HNString hValue = NTypes.toNativeString(intrf.getDeviceSerialNumber(pDevice));
			try {
				rhValue.setValue(hValue);
				hValue = null;
			} finally {
				NTypes.free(hValue);
			}
			return result;
		}
	};

	private interface NDMInterfaceStartCaptureDeviceCapturing extends NCallback {
		int invoke(Pointer pDevice, NDMInterfaceV1.NDMIsCaptureDeviceCapturingChangedProc pIsCapturingChanged, Pointer pParam);
	}

	/**
	 * Wraps the native capturing-changed function pointer in CaptureDeviceIsCapturingChanged so
	 * the Java implementation can report capture state changes back to native code.
	 */
	private final NDMInterfaceStartCaptureDeviceCapturing startCaptureDeviceCapturingProc = new NDMInterfaceStartCaptureDeviceCapturing() {
		@Override
		public int invoke(Pointer pDevice, NDMInterfaceV1.NDMIsCaptureDeviceCapturingChangedProc pIsCapturingChanged, Pointer pParam) {
			int result = 0;
			try {
				intrf.startCaptureDeviceCapturing(pDevice, new NDMInterfaceV1.CaptureDeviceIsCapturingChanged(pIsCapturingChanged), pParam);
			} catch (Throwable th) {
				result = NResult.setLastError(th);
			}
			return result;
		}
	};

	private interface NDMInterfaceGetCameraFrame extends NCallback {
		int invoke(Pointer pDevice, HNObjectByReference rhImage, Pointer pParam);
	}

	/**
	 * Returns the current camera frame as a native image handle. A null frame yields a null
	 * handle, and no reference is taken for it.
	 */
	private final NDMInterfaceGetCameraFrame getCameraFrameProc = new NDMInterfaceGetCameraFrame() {
		@Override
		public int invoke(Pointer pDevice, HNObjectByReference rhImage, Pointer pParam) {
			int result = 0;
			try {
				NImage image = intrf.getCameraFrame(pDevice, pParam);
				try {
					// An extra reference is taken on the handle before the Java wrapper is
					// disposed, so the reference the caller receives is separate from the one the
					// wrapper releases when it is disposed.
					HNObject hImage = image == null ? null : image.getHandle();
					if (image != null) {
						NObject.ref(hImage);
					}
					// hImage is cleared once stored, so the unref in the finally block runs only
					// when setValue fails, undoing the extra reference taken above.
					try {
						rhImage.setValue(hImage);
						hImage = null;
					} finally {
						NObject.unref(hImage);
					}
				} finally {
					// The Java wrapper is always disposed here, whether the hand-off succeeded or
					// not; native code holds the handle only through the extra reference.
					if (image != null) {
						image.dispose();
					}
				}
			} catch (Throwable th) {
				result = NResult.setLastError(th);
			}
			return result;
		}
	};

	private interface NDMInterfaceStopCaptureDeviceCapturing extends NCallback {
		int invoke(Pointer pDevice, Pointer pParam);
	}

	/**
	 * Forwards the stop request with the caller's parameter pointer; it pairs with the
	 * start-capturing callback but keeps no state of its own.
	 */
	private final NDMInterfaceStopCaptureDeviceCapturing stopCaptureDeviceCapturingProc = new NDMInterfaceStopCaptureDeviceCapturing() {
		@Override
		public int invoke(Pointer pDevice, Pointer pParam) {
			int result = 0;
			try {
				intrf.stopCaptureDeviceCapturing(pDevice, pParam);
			} catch (Throwable th) {
				result = NResult.setLastError(th);
			}
			return result;
		}
	};

	private interface NDMInterfaceIsCaptureDeviceCapturing extends NCallback {
		int invoke(Pointer pDevice, BooleanByReference rValue, Pointer pParam);
	}

	/**
	 * Stores the Java boolean answer in rValue; when intrf throws, rValue keeps whatever the
	 * caller put there.
	 */
	private final NDMInterfaceIsCaptureDeviceCapturing isCaptureDeviceCapturingProc = new NDMInterfaceIsCaptureDeviceCapturing() {
		@Override
		public int invoke(Pointer pDevice, BooleanByReference rValue, Pointer pParam) {
			int result = 0;
			try {
				rValue.setValue(intrf.isCaptureDeviceCapturing(pDevice, pParam));
			} catch (Throwable th) {
				result = NResult.setLastError(th);
			}
			return result;
		}
	};

	private interface NDMInterfaceGetBiometricDeviceBiometricType extends NCallback {
		int invoke(Pointer pDevice, IntByReference rValue);
	}

	/**
	 * The biometric type is converted with NTypes.getValue, the same mapping used for device
	 * types.
	 */
	private final NDMInterfaceGetBiometricDeviceBiometricType getBiometricDeviceBiometricTypeProc = new NDMInterfaceGetBiometricDeviceBiometricType() {
		@Override
		public int invoke(Pointer pDevice, IntByReference rValue) {
			int result = 0;
			try {
				rValue.setValue(NTypes.getValue(intrf.getBiometricDeviceBiometricType(pDevice)));
			} catch (Throwable th) {
				result = NResult.setLastError(th);
			}
			return result;
		}
	};

	private interface NDMInterfaceGetBiometricDeviceVendorId extends NCallback {
		int invoke(Pointer pDevice, IntByReference rValue);
	}

	/**
	 * The vendor id is already an int and is stored in rValue without conversion.
	 */
	private final NDMInterfaceGetBiometricDeviceVendorId getBiometricDeviceVendorIdProc = new NDMInterfaceGetBiometricDeviceVendorId() {
		@Override
		public int invoke(Pointer pDevice, IntByReference rValue) {
			int result = 0;
			try {
				rValue.setValue(intrf.getBiometricDeviceVendorId(pDevice));
			} catch (Throwable th) {
				result = NResult.setLastError(th);
			}
			return result;
		}
	};

	private interface NDMInterfaceGetBiometricDeviceProductId extends NCallback {
		int invoke(Pointer pDevice, IntByReference rValue);
	}

	/**
	 * The product id is stored in rValue as returned by intrf, with no conversion step.
	 */
	private final NDMInterfaceGetBiometricDeviceProductId getBiometricDeviceDeviceProductIdProc = new NDMInterfaceGetBiometricDeviceProductId() {
		@Override
		public int invoke(Pointer pDevice, IntByReference rValue) {
			int result = 0;
			try {
				rValue.setValue(intrf.getBiometricDeviceProductId(pDevice));
			} catch (Throwable th) {
				result = NResult.setLastError(th);
			}
			return result;
		}
	};

	private interface NDMInterfaceIsBiometricDeviceSpoofDetectionSupported extends NCallback {
		int invoke(Pointer pDevice, BooleanByReference rValue);
	}

	/**
	 * Reports whether spoof detection is available for the device, as opposed to whether it is
	 * currently enabled.
	 */
	private final NDMInterfaceIsBiometricDeviceSpoofDetectionSupported isBiometricDeviceSpoofDetectionSupportedProc = new NDMInterfaceIsBiometricDeviceSpoofDetectionSupported() {
		@Override
		public int invoke(Pointer pDevice, BooleanByReference rValue) {
			int result = 0;
			try {
				rValue.setValue(intrf.isBiometricDeviceSpoofDetectionSupported(pDevice));
			} catch (Throwable th) {
				result = NResult.setLastError(th);
			}
			return result;
		}
	};

	private interface NDMInterfaceGetBiometricDeviceSpoofDetection extends NCallback {
		int invoke(Pointer pDevice, BooleanByReference rValue);
	}

	/**
	 * Reports the current spoof detection setting through rValue.
	 */
	private final NDMInterfaceGetBiometricDeviceSpoofDetection getBiometricDeviceSpoofDetectionProc = new NDMInterfaceGetBiometricDeviceSpoofDetection() {
		@Override
		public int invoke(Pointer pDevice, BooleanByReference rValue) {
			int result = 0;
			try {
				rValue.setValue(intrf.getBiometricDeviceSpoofDetection(pDevice));
			} catch (Throwable th) {
				result = NResult.setLastError(th);
			}
			return result;
		}
	};

	private interface NDMInterfaceSetBiometricDeviceSpoofDetection extends NCallback {
		int invoke(Pointer pDevice, /*bool*/ boolean value, Pointer pParam);
	}

	/**
	 * The boolean from native code arrives as a Java boolean and is forwarded to intrf with the
	 * caller's parameter pointer.
	 */
	private final NDMInterfaceSetBiometricDeviceSpoofDetection setBiometricDeviceSpoofDetectionProc = new NDMInterfaceSetBiometricDeviceSpoofDetection() {
		@Override
		public int invoke(Pointer pDevice, /*bool*/ boolean value, Pointer pParam) {
			int result = 0;
			try {
				intrf.setBiometricDeviceSpoofDetection(pDevice, value, pParam);
			} catch (Throwable th) {
				result = NResult.setLastError(th);
			}
			return result;
		}
	};

	private interface NDMInterfaceCancelBiometricDevice extends NCallback {
		int invoke(Pointer pDevice, Pointer pParam);
	}

	/**
	 * Forwards the cancel request for the device; the outcome is 0 or the recorded error code.
	 */
	private final NDMInterfaceCancelBiometricDevice cancelBiometricDeviceProc = new NDMInterfaceCancelBiometricDevice() {
		@Override
		public int invoke(Pointer pDevice, Pointer pParam) {
			int result = 0;
			try {
				intrf.cancelBiometricDevice(pDevice, pParam);
			} catch (Throwable th) {
				result = NResult.setLastError(th);
			}
			return result;
		}
	};

	private interface NDMInterfaceGetFScannerSupportedImpressionTypes extends NCallback {
		int invoke(Pointer pDevice, Pointer pArValue, int valueLength);
	}

	/**
	 * Fills a buffer the native caller already allocated: pArValue holds valueLength entries and
	 * is wrapped, not copied, by the NEnumArray.
	 */
	private final NDMInterfaceGetFScannerSupportedImpressionTypes getFScannerSupportedImpressionTypesProc = new NDMInterfaceGetFScannerSupportedImpressionTypes() {
		@Override
		public int invoke(Pointer pDevice, Pointer pArValue, int valueLength) {
			int result = 0;
			try {
				// The int returned by setObjectArray becomes the callback's result, so on success
				// the caller receives that value rather than a fixed 0.
				NEnumArray<NFImpressionType> arValue = new NEnumArray<NFImpressionType>(NFImpressionType.class, pArValue, valueLength, false);
				try {
					result = arValue.setObjectArray(intrf.getFScannerSupportedImpressionTypes(pDevice));
				} finally {
					// The wrapper is disposed whether or not copying succeeded; the native buffer
					// itself belongs to the caller.
					arValue.dispose();
				}
			} catch (Throwable th) {
				result = NResult.setLastError(th);
			}
			return result;
		}
	};

	private interface NDMInterfaceGetFScannerSupportedPositions extends NCallback {
		int invoke(Pointer pDevice, Pointer pArValue, int valueLength);
	}

	/**
	 * Works like the impression-type callback: NFPosition values from intrf are written into the
	 * caller's buffer and the value returned by setObjectArray is passed back as the result.
	 */
	private final NDMInterfaceGetFScannerSupportedPositions getFScannerSupportedPositionsProc = new NDMInterfaceGetFScannerSupportedPositions() {
		@Override
		public int invoke(Pointer pDevice, Pointer pArValue, int valueLength) {
			int result = 0;
			try {
				NEnumArray<NFPosition> arValue = new NEnumArray<NFPosition>(NFPosition.class, pArValue, valueLength, false);
				try {
					result = arValue.setObjectArray(intrf.getFScannerSupportedPositions(pDevice));
				} finally {
					arValue.dispose();
				}
			} catch (Throwable th) {
				result = NResult.setLastError(th);
			}
			return result;
		}
	};

	private interface NDMInterfaceCaptureFScanner extends NCallback {
		int invoke(Pointer pDevice, HNObject hCaptureInfo, int impressionType, int position, Pointer arMissingPositions,
				int missingPositionCount, /*bool*/ boolean automatic, int timeoutMilliseconds, Pointer pArhObjects,
				int objectCount, Pointer pArhImages, int imagesLength, IntByReference rImageCount,
				IntByReference rStatus, NDMInterfaceV1.NDMPreviewFScannerProc pPreview, Pointer pParam);
	}

	/**
	 * Runs a fingerprint capture: it wraps the native capture info, attribute objects, image slots
	 * and missing positions as Java objects, calls intrf.captureFScanner, then writes the images
	 * and the status back to native memory.
	 */
	private final NDMInterfaceCaptureFScanner captureFScannerProc = new NDMInterfaceCaptureFScanner() {
		@Override
		public int invoke(Pointer pDevice, HNObject hCaptureInfo, int impressionType, int position, Pointer arMissingPositions,
				int missingPositionCount, /*bool*/ boolean automatic, int timeoutMilliseconds, Pointer pArhObjects,
				int objectCount, Pointer pArhImages, int imagesLength, IntByReference rImageCount,
				IntByReference rStatus, NDMInterfaceV1.NDMPreviewFScannerProc pPreview, Pointer pParam) {
			// These argument checks throw before any try block, so they leave the callback as Java
			// exceptions and are not turned into error codes by NResult.setLastError.
			if (pArhImages == null) throw new NullPointerException("pArhImages");
			if (imagesLength < 1) throw new IllegalArgumentException("imagesLength < 1");
			try {
				// The capture info handle is wrapped with both flags false; the same two flags are
				// used for the other incoming handles in this file, and the wrapper is disposed at
				// the end.
				NObject captureInfo = NObject.fromHandle(hCaptureInfo, false, false, NObject.class);
				try {
					// Both arrays wrap caller-owned native memory: pArhObjects holds objectCount
					// handles and pArhImages holds imagesLength slots.
					NObjectArray<NFAttributes> arObjects = new NObjectArray<NFAttributes>(NFAttributes.class, pArhObjects, objectCount, false, false, false);
					try {
						NObjectArray<NImage> arImages = new NObjectArray<NImage>(NImage.class, pArhImages, imagesLength, false, false, false);
						try {
							NFAttributes[] objects = arObjects.getObjectArray();
							try {
								NImage[] images = arImages.getObjectArray();
								try {
									// When arMissingPositions is null the wrapper is still built,
									// but intrf receives null instead of an empty array, so it can
									// tell no list apart from an empty one.
									NEnumArray<NFPosition> mPossitions = new NEnumArray<NFPosition>(NFPosition.class, arMissingPositions, missingPositionCount);
									try {
										// The impression type and position ints are mapped back to
										// their enum values, and the native preview function
										// pointer is wrapped in FScannerPreview so intrf can push
										// previews.
										NBiometricStatus status = intrf.captureFScanner(pDevice, captureInfo, NFImpressionType.get(impressionType), NFPosition.get(position), arMissingPositions == null ? null : mPossitions.getObjectArray(), automatic, timeoutMilliseconds, objects, images, imagesLength, new NDMInterfaceV1.FScannerPreview(pPreview), pParam);
										// The Java image array may have been filled by intrf, so
										// it is copied back into the native slots before the
										// status is stored. If the copy fails, rStatus is not
										// written.
										arImages.setObjectArray(images);
										rStatus.setValue(status.getValue());
									} finally {
										NObject.disposeArray(images);
										mPossitions.dispose();
									}
								} finally {
									NObject.disposeArray(objects);
								}
							} finally {
								arImages.dispose();
							}
						} finally {
							arObjects.dispose();
						}
					} finally {
						captureInfo.dispose();
					}
				} catch (Throwable th1) {
					return NResult.setLastError(th1);
				}
			} catch (Throwable th0) {
				return NResult.setLastError(th0);
			}
			return 0;
		}
	};

	private interface NDMInterfaceGetIrisScannerSupportedPositions extends NCallback {
		int invoke(Pointer pDevice, Pointer pArValue, int valueLength);
	}

	/**
	 * Writes the supported iris positions into the caller's NEPosition buffer and returns the
	 * value produced by setObjectArray.
	 */
	private final NDMInterfaceGetIrisScannerSupportedPositions getIrisScannerSupportedPositionsProc = new NDMInterfaceGetIrisScannerSupportedPositions() {
		@Override
		public int invoke(Pointer pDevice, Pointer pArValue, int valueLength) {
			int result = 0;
			try {
				NEnumArray<NEPosition> arValue = new NEnumArray<NEPosition>(NEPosition.class, pArValue, valueLength, false);
				try {
					result = arValue.setObjectArray(intrf.getIrisScannerSupportedPositions(pDevice));
				} finally {
					arValue.dispose();
				}
			} catch (Throwable th) {
				result = NResult.setLastError(th);
			}
			return result;
		}
	};

	private interface NDMInterfaceCaptureIrisScanner extends NCallback {
		int invoke(Pointer pDevice, HNObject hCaptureInfo, int position, Pointer arMissingPositions, int missingPositionCount,
				/*bool*/ boolean automatic, int timeoutMilliseconds, Pointer pArhObjects, int objectCount,
				Pointer pArhImages, int imagesLength, IntByReference rImageCount, IntByReference rStatus,
				NDMInterfaceV1.NDMPreviewIrisScannerProc pPreview, Pointer pParam);
	}

	/**
	 * Follows the fingerprint capture path step by step, with NEAttributes objects and an
	 * NEPosition list, but passes rImageCount straight to intrf so the implementation can report
	 * how many images it produced.
	 */
	private final NDMInterfaceCaptureIrisScanner captureIrisScannerProc = new NDMInterfaceCaptureIrisScanner() {

		@Override
		public int invoke(Pointer pDevice, HNObject hCaptureInfo, int position, Pointer arMissingPositions, int missingPositionCount,
				/*bool*/ boolean automatic, int timeoutMilliseconds, Pointer pArhObjects, int objectCount,
				Pointer pArhImages, int imagesLength, IntByReference rImageCount, IntByReference rStatus,
				NDMInterfaceV1.NDMPreviewIrisScannerProc pPreview, Pointer pParam) {
			// As in the fingerprint capture, these checks run outside the try blocks and are
			// thrown to the native caller as Java exceptions.
			if (pArhImages == null) throw new NullPointerException("pArhImages");
			if (imagesLength < 1) throw new IllegalArgumentException("imagesLength < 1");
			try {
				NObject captureInfo = NObject.fromHandle(hCaptureInfo, false, false, NObject.class);
				try {
					NObjectArray<NEAttributes> arObjects = new NObjectArray<NEAttributes>(NEAttributes.class, pArhObjects, objectCount, false, false, false);
					try {
						NObjectArray<NImage> arImages = new NObjectArray<NImage>(NImage.class, pArhImages, imagesLength, false, false, false);
						try {
							NEAttributes[] objects = arObjects.getObjectArray();
							try {
								NImage[] images = arImages.getObjectArray();
								try {
									NEnumArray<NEPosition> mPossitions = new NEnumArray<NEPosition>(NEPosition.class, arMissingPositions, missingPositionCount);
									try {
										// The preview function pointer is wrapped in
										// IrisScannerPreview, and a null arMissingPositions again
										// becomes a null list instead of an empty one.
										final NBiometricStatus status = intrf.captureIrisScanner(pDevice, captureInfo, NEPosition.get(position),
												arMissingPositions == null ? null : mPossitions.getObjectArray(),
												automatic, timeoutMilliseconds, objects, images, imagesLength,
												rImageCount, new NDMInterfaceV1.IrisScannerPreview(pPreview), pParam);
										// Captured images are written back to the native slots
										// before the status, so a failed copy leaves rStatus
										// untouched and returns an error code.
										arImages.setObjectArray(images);
										rStatus.setValue(status.getValue());
									} finally {
										NObject.disposeArray(images);
										mPossitions.dispose();
									}
								} finally {
									NObject.disposeArray(objects);
								}
							} finally {
								arImages.dispose();
							}
						} finally {
							arObjects.dispose();
						}
					} finally {
						captureInfo.dispose();
					}
				} catch (Throwable th1) {
					return NResult.setLastError(th1);
				}
			} catch (Throwable th0) {
				return NResult.setLastError(th0);
			}
			return 0;
		}
	};

	private interface NDMInterfaceGetCaptureDeviceMediaType extends NCallback {
		int invoke(Pointer pDevice, IntByReference rValue);
	}

	/**
	 * The media type enum is converted with its own getValue; a null result from intrf throws and
	 * is reported as an error code.
	 */
	private final NDMInterfaceGetCaptureDeviceMediaType getCaptureDeviceMediaTypeProc = new NDMInterfaceGetCaptureDeviceMediaType() {
		@Override
		public int invoke(Pointer pDevice, IntByReference rValue) {
			int result = 0;
			try {
				rValue.setValue(intrf.getCaptureDeviceMediaType(pDevice).getValue());
			} catch (Throwable th) {
				result = NResult.setLastError(th);
			}
			return result;
		}
	};

	private interface NDMInterfaceGetCaptureDeviceFormats extends NCallback {
		int invoke(Pointer pDevice, PointerByReference parhFormats, IntByReference pFormatCount);
	}

	/**
	 * Converts the Java format array into a native handle array; detach writes the array pointer
	 * into parhFormats and the element count into pFormatCount, passing that array to the caller.
	 */
	private final NDMInterfaceGetCaptureDeviceFormats getCaptureDeviceFormatsProc = new NDMInterfaceGetCaptureDeviceFormats() {
		@Override
		public int invoke(Pointer pDevice, PointerByReference parhFormats, IntByReference pFormatCount) {
			int result = 0;
			try {
				NObjectArray<NMediaFormat> f = new NObjectArray<NMediaFormat>(NMediaFormat.class, intrf.getCaptureDeviceFormats(pDevice));
				try {
					f.detach(parhFormats, pFormatCount);
				} finally {
					// The wrapper is disposed after detach; the code relies on detach having moved
					// the native array out, so disposing the wrapper does not reclaim what the
					// caller received.
					f.dispose();
				}
			} catch (Throwable th) {
				result = NResult.setLastError(th);
			}
			return result;
		}
	};

	private interface NDMInterfaceGetCaptureDeviceCurrentFormat extends NCallback {
		int invoke(Pointer pDevice, HNObjectByReference rhFormat);
	}

	/**
	 * Uses the same reference hand-off as the camera frame: take an extra reference, store the
	 * handle, unref only if the store fails, then dispose the Java wrapper.
	 */
	private final NDMInterfaceGetCaptureDeviceCurrentFormat getCaptureDeviceCurrentFormatProc = new NDMInterfaceGetCaptureDeviceCurrentFormat() {
		@Override
		public int invoke(Pointer pDevice, HNObjectByReference rhFormat) {
			int result = 0;
			try {
				NMediaFormat format = intrf.getCaptureDeviceCurrentFormat(pDevice);
				try {
					HNObject hFormat = format == null ? null : format.getHandle();
					if (format != null) {
						NObject.ref(hFormat);
					}
					try {
						rhFormat.setValue(hFormat);
						hFormat = null;
					} finally {
						NObject.unref(hFormat);
					}
				} finally {
					if (format != null) {
						format.dispose();
					}
				}
			} catch (Throwable th) {
				result = NResult.setLastError(th);
			}
			return result;
		}
	};

	private interface NDMInterfaceSetCaptureDeviceCurrentFormat extends NCallback {
		int invoke(Pointer pDevice, HNObject hFormat, Pointer pParam);
	}

	/**
	 * Wraps the incoming format handle with the same fromHandle flags used for other incoming
	 * handles and passes the wrapper straight to intrf.
	 */
	private final NDMInterfaceSetCaptureDeviceCurrentFormat setCaptureDeviceCurrentFormatProc = new NDMInterfaceSetCaptureDeviceCurrentFormat() {
		@Override
		public int invoke(Pointer pDevice, HNObject hFormat, Pointer pParam) {
			int result = 0;
			try {
				NMediaFormat format = NObject.fromHandle(hFormat, false, false, NMediaFormat.class);
				intrf.setCaptureDeviceCurrentFormat(pDevice, format, pParam);
			} catch (Throwable th) {
				result = NResult.setLastError(th);
			}
			return result;
		}
	};

	private interface NDMInterfaceGetMicrophoneSoundSample extends NCallback {
		int invoke(Pointer pDevice, HNObjectByReference rhSoundBuffer, Pointer pParam);
	}

	/**
	 * Returns a sound buffer handle with the same extra-reference hand-off as the camera frame; a
	 * null buffer yields a null handle and takes no reference.
	 */
	private final NDMInterfaceGetMicrophoneSoundSample getMicrophoneSoundSampleProc = new NDMInterfaceGetMicrophoneSoundSample() {
		@Override
		public int invoke(Pointer pDevice, HNObjectByReference rhSoundBuffer, Pointer pParam) {
			int result = 0;
			try {
				NSoundBuffer soundBuffer = intrf.getMicrophoneSoundSample(pDevice, pParam);
				try {
					HNObject hSoundBuffer = soundBuffer == null ? null : soundBuffer.getHandle();
					if (soundBuffer != null) {
						NObject.ref(hSoundBuffer);
					}
					try {
						rhSoundBuffer.setValue(hSoundBuffer);
						hSoundBuffer = null;
					} finally {
						NObject.unref(hSoundBuffer);
					}
				} finally {
					if (soundBuffer != null) {
						soundBuffer.dispose();
					}
				}
			} catch (Throwable th) {
				result = NResult.setLastError(th);
			}
			return result;
		}
	};

	private interface NDMInterfaceStartBiometricDeviceSequence extends NCallback {
		int invoke(Pointer pDevice, Pointer pParam);
	}

	/**
	 * Forwards the start of a device sequence with the caller's parameter pointer; the matching
	 * end call is the next callback.
	 */
	private final NDMInterfaceStartBiometricDeviceSequence startBiometricDeviceSequenceProc = new NDMInterfaceStartBiometricDeviceSequence() {
		@Override
		public int invoke(Pointer pDevice, Pointer pParam) {
			int result = 0;
			try {
				intrf.startBiometricDeviceSequence(pDevice, pParam);
			} catch (Throwable th) {
				result = NResult.setLastError(th);
			}
			return result;
		}
	};

	private interface NDMInterfaceEndBiometricDeviceSequence extends NCallback {
		int invoke(Pointer pDevice, Pointer pParam);
	}

	/**
	 * Forwards the end of a device sequence; any Throwable becomes the returned error code.
	 */
	private final NDMInterfaceEndBiometricDeviceSequence endBiometricDeviceSequenceProc = new NDMInterfaceEndBiometricDeviceSequence() {
		@Override
		public int invoke(Pointer pDevice, Pointer pParam) {
			int result = 0;
			try {
				intrf.endBiometricDeviceSequence(pDevice, pParam);
			} catch (Throwable th) {
				result = NResult.setLastError(th);
			}
			return result;
		}
	};

	private interface NDMInterfaceIsConnectToDeviceSupported extends NCallback {
		int invoke(BooleanByReference rValue);
	}

	/**
	 * Takes no device pointer, because whether connecting is supported is asked of the interface
	 * as a whole.
	 */
	private final NDMInterfaceIsConnectToDeviceSupported isConnectToDeviceSupportedProc = new NDMInterfaceIsConnectToDeviceSupported() {
		@Override
		public int invoke(BooleanByReference rValue) {
			int result = 0;
			try {
				rValue.setValue(intrf.isConnectToDeviceSupported());
			} catch (Throwable th) {
				result = NResult.setLastError(th);
			}
			return result;
		}
	};

	private interface NDMInterfaceGetConnectToDeviceParameters extends NCallback {
		int invoke(PointerByReference parhParameters, IntByReference rParameterCount);
	}

	/**
	 * Exports the connection parameter descriptors with detach, which writes the array pointer and
	 * count to the caller, then disposes the Java-side wrapper.
	 */
	private final NDMInterfaceGetConnectToDeviceParameters getConnectToDeviceParametersProc = new NDMInterfaceGetConnectToDeviceParameters() {
		@Override
		public int invoke(PointerByReference parhParameters, IntByReference rParameterCount) {
			int result = 0;
			try {
				NObjectArray<NParameterDescriptor> p = new NObjectArray<NParameterDescriptor>(NParameterDescriptor.class, intrf.getConnectToDeviceParameters());
				try {
					p.detach(parhParameters, rParameterCount);
				} finally {
					p.dispose();
				}
			} catch (Throwable th) {
				result = NResult.setLastError(th);
			}
			return result;
		}
	};

	private interface NDMInterfaceConnectToDevice extends NCallback {
		int invoke(HNObject parameters, PointerByReference connectedDevice, Pointer pParam);
	}

	/**
	 * Wraps the parameter bag, asks intrf to connect, and returns the handle of the resulting
	 * device, or null when intrf returns no device.
	 */
	private final NDMInterfaceConnectToDevice connectToDeviceProc = new NDMInterfaceConnectToDevice() {
		@Override
		public int invoke(HNObject parameters, PointerByReference connectedDevice, Pointer pParam) {
			int result = 0;
			try {
				NPropertyBag params = NObject.fromHandle(parameters, false, false, NPropertyBag.class);
				try {
					NDMDevice device = intrf.connectToDevice(params, pParam);
					// The device handle is stored without an added reference, unlike the image and
					// format getters above.
					connectedDevice.setValue(device == null ? null : device.getHandle());
				} finally {
					// The property bag wrapper is disposed in the finally block, so it is released
					// whether or not connectToDevice succeeds.
					if (params != null) {
						params.dispose();
					}
				}
			} catch (Throwable th) {
				result = NResult.setLastError(th);
			}
			return result;
		}
	};

	private interface NDMInterfaceDisconnectFromDevice extends NCallback {
		int invoke(Pointer pDevice, Pointer pParam);
	}

	/**
	 * Forwards the disconnect request; the device pointer is passed on unchanged.
	 */
	private final NDMInterfaceDisconnectFromDevice disconnectFromDeviceProc = new NDMInterfaceDisconnectFromDevice() {
		@Override
		public int invoke(Pointer pDevice, Pointer pParam) {
			int result = 0;
			try {
				intrf.disconnectFromDevice(pDevice, pParam);
			} catch (Throwable th) {
				result = NResult.setLastError(th);
			}
			return result;
		}
	};

	private interface NDMInterfaceGetDeviceProperties extends NCallback {
		int invoke(Pointer pDevice, PointerByReference parhProperties, IntByReference rPropertyCount);
	}

	/**
	 * Exports the device's property descriptors as a detached native array with its count, in the
	 * same way as the connection parameters.
	 */
	private final NDMInterfaceGetDeviceProperties getDevicePropertiesProc = new NDMInterfaceGetDeviceProperties() {
		@Override
		public int invoke(Pointer pDevice, PointerByReference parhProperties, IntByReference rPropertyCount) {
			int result = 0;
			try {
				NObjectArray<NPropertyDescriptor> p = new NObjectArray<NPropertyDescriptor>(NPropertyDescriptor.class, intrf.getDeviceProperties(pDevice));
				try {
					p.detach(parhProperties, rPropertyCount);
				} finally {
					p.dispose();
				}
			} catch (Throwable th) {
				result = NResult.setLastError(th);
			}
			return result;
		}
	};

	private interface NDMInterfaceDevicePropertyChanged extends NCallback {
		int invoke(Pointer pDevice, Pointer pPlugin, HNString hPropertyName, Pointer pParam);
	}

	/**
	 * Filled only when deviceEventsSupported is true; the native property name is converted to a
	 * Java string with NTypes.toString before it is forwarded.
	 */
	private final NDMInterfaceDevicePropertyChanged devicePropertyChangedProc = new NDMInterfaceDevicePropertyChanged() {
		@Override
		public int invoke(Pointer pDevice, Pointer pPlugin, HNString hPropertyName, Pointer pParam) {
			int result = 0;
			try {
				intrf.devicePropertyChanged(pDevice, pPlugin, NTypes.toString(hPropertyName), pParam);
			} catch (Throwable th) {
				result = NResult.setLastError(th);
			}
			return result;
		}
	};

	private interface NDMInterfaceIsCameraFocusSupported extends NCallback {
		int invoke(Pointer pDevice, BooleanByReference rValue);
	}

	/**
	 * Reports whether focusing is available at all for the device.
	 */
	private final NDMInterfaceIsCameraFocusSupported isCameraFocusSupportedProc = new NDMInterfaceIsCameraFocusSupported() {
		@Override
		public int invoke(Pointer pDevice, BooleanByReference rValue) {
			int result = 0;
			try {
				rValue.setValue(intrf.isCameraFocusSupported(pDevice));
			} catch (Throwable th) {
				result = NResult.setLastError(th);
			}
			return result;
		}
	};

	private interface NDMInterfaceIsCameraFocusRegionSupported extends NCallback {
		int invoke(Pointer pDevice, BooleanByReference rValue);
	}

	/**
	 * Reports whether a focus region can be set, separate from plain focus support.
	 */
	private final NDMInterfaceIsCameraFocusRegionSupported isCameraFocusRegionSupportedProc = new NDMInterfaceIsCameraFocusRegionSupported() {
		@Override
		public int invoke(Pointer pDevice, BooleanByReference rValue) {
			int result = 0;
			try {
				rValue.setValue(intrf.isCameraFocusRegionSupported(pDevice));
			} catch (Throwable th) {
				result = NResult.setLastError(th);
			}
			return result;
		}
	};

	private interface NDMInterfaceGetCameraFocusRegion extends NCallback {
		int invoke(Pointer pDevice, NRectFData pValue, BooleanByReference rHasValue);
	}

	/**
	 * A missing focus region is shown through rHasValue instead of an error: rHasValue is false
	 * when intrf returns null, and the caller should read pValue only when it is true.
	 */
	private final NDMInterfaceGetCameraFocusRegion getCameraFocusRegionProc = new NDMInterfaceGetCameraFocusRegion() {
		@Override
		public int invoke(Pointer pDevice, NRectFData pValue, BooleanByReference rHasValue) {
			int result = 0;
			try {
				RectF value = intrf.getCameraFocusRegion(pDevice);
				// The flag is set before the rectangle is copied, so if setObject throws,
				// rHasValue may already be true while the callback returns an error code.
				rHasValue.setValue(value != null);
				pValue.setObject(value);
			} catch (Throwable th) {
				result = NResult.setLastError(th);
			}
			return result;
		}
	};

	private interface NDMInterfaceSetCameraFocusRegion extends NCallback {
		int invoke(Pointer pDevice, NRectFData pValue, Pointer pParam);
	}

	/**
	 * Reads the rectangle out of the native NRectFData as a RectF and forwards it with the
	 * caller's parameter pointer.
	 */
	private final NDMInterfaceSetCameraFocusRegion setCameraFocusRegionProc = new NDMInterfaceSetCameraFocusRegion() {
		@Override
		public int invoke(Pointer pDevice, NRectFData pValue, Pointer pParam) {
			int result = 0;
			try {
				intrf.setCameraFocusRegion(pDevice, pValue.getObject(), pParam);
			} catch (Throwable th) {
				result = NResult.setLastError(th);
			}
			return result;
		}
	};

	private interface NDMInterfaceResetCameraFocus extends NCallback {
		int invoke(Pointer pDevice, Pointer pParam);
	}

	/**
	 * Forwards the reset request; nothing is written back to native memory.
	 */
	private final NDMInterfaceResetCameraFocus resetCameraFocusProc = new NDMInterfaceResetCameraFocus() {
		@Override
		public int invoke(Pointer pDevice, Pointer pParam) {
			int result = 0;
			try {
				intrf.resetCameraFocus(pDevice, pParam);
			} catch (Throwable th) {
				result = NResult.setLastError(th);
			}
			return result;
		}
	};

	private interface NDMInterfaceFocusCamera extends NCallback {
		int invoke(Pointer pDevice, IntByReference rStatus, Pointer pParam);
	}

	/**
	 * Calls intrf.focusCamera with the device and parameter pointers; rStatus is not written by
	 * this callback.
	 */
	private final NDMInterfaceFocusCamera focusCameraProc = new NDMInterfaceFocusCamera() {
		@Override
		public int invoke(Pointer pDevice, IntByReference rStatus, Pointer pParam) {
			int result = 0;
			try {
				intrf.focusCamera(pDevice, pParam);
			} catch (Throwable th) {
				result = NResult.setLastError(th);
			}
			return result;
		}
	};

	private interface NDMInterfaceIsCameraStillCaptureSupported extends NCallback {
		int invoke(Pointer pDevice, BooleanByReference rValue);
	}

	/**
	 * Reports whether still images can be taken, independent of the capture formats listed by the
	 * format callbacks.
	 */
	private final NDMInterfaceIsCameraStillCaptureSupported isCameraStillCaptureSupportedProc = new NDMInterfaceIsCameraStillCaptureSupported() {
		@Override
		public int invoke(Pointer pDevice, BooleanByReference rValue) {
			int result = 0;
			try {
				rValue.setValue(intrf.isCameraStillCaptureSupported(pDevice));
			} catch (Throwable th) {
				result = NResult.setLastError(th);
			}
			return result;
		}
	};

	private interface NDMInterfaceGetCameraStillFormats extends NCallback {
		int invoke(Pointer pDevice, PointerByReference parhFormats, IntByReference pFormatCount);
	}

	/**
	 * Exports still-capture formats as NVideoFormat handles with the same detach-then-dispose
	 * sequence as the capture formats.
	 */
	private final NDMInterfaceGetCameraStillFormats getCameraStillFormatsProc = new NDMInterfaceGetCameraStillFormats() {
		@Override
		public int invoke(Pointer pDevice, PointerByReference parhFormats, IntByReference pFormatCount) {
			int result = 0;
			try {
				NObjectArray<NVideoFormat> f = new NObjectArray<NVideoFormat>(NVideoFormat.class, intrf.getCameraStillFormats(pDevice));
				try {
					f.detach(parhFormats, pFormatCount);
				} finally {
					f.dispose();
				}
			} catch (Throwable th) {
				result = NResult.setLastError(th);
			}
			return result;
		}
	};

	private interface NDMInterfaceGetCameraCurrentStillFormat extends NCallback {
		int invoke(Pointer pDevice, HNObjectByReference rhFormat);
	}

	/**
	 * Returns the current still format with the extra-reference hand-off, so the handle the caller
	 * receives outlives the disposed Java wrapper.
	 */
	private final NDMInterfaceGetCameraCurrentStillFormat getCameraCurrentStillFormatProc = new NDMInterfaceGetCameraCurrentStillFormat() {
		@Override
		public int invoke(Pointer pDevice, HNObjectByReference rhFormat) {
			int result = 0;
			try {
				NVideoFormat format = intrf.getCameraCurrentStillFormat(pDevice);
				try {
					HNObject hFormat = format == null ? null : format.getHandle();
					if (format != null) {
						NObject.ref(hFormat);
					}
					try {
						rhFormat.setValue(hFormat);
						hFormat = null;
					} finally {
						NObject.unref(hFormat);
					}
				} finally {
					if (format != null) {
						format.dispose();
					}
				}
			} catch (Throwable th) {
				result = NResult.setLastError(th);
			}
			return result;
		}
	};

	private interface NDMInterfaceSetCameraCurrentStillFormat extends NCallback {
		int invoke(Pointer pDevice, HNObject hFormat, Pointer pParam);
	}

	/**
	 * Wraps the incoming still-format handle as an NVideoFormat and forwards it; the wrapper is
	 * passed to intrf without being disposed here.
	 */
	private final NDMInterfaceSetCameraCurrentStillFormat setCameraCurrentStillFormatProc = new NDMInterfaceSetCameraCurrentStillFormat() {
		@Override
		public int invoke(Pointer pDevice, HNObject hFormat, Pointer pParam) {
			int result = 0;
			try {
				NVideoFormat format = NObject.fromHandle(hFormat, false, false, NVideoFormat.class);
				intrf.setCameraCurrentStillFormat(pDevice, format, pParam);
			} catch (Throwable th) {
				result = NResult.setLastError(th);
			}
			return result;
		}
	};

	private interface NDMInterfaceStartCameraCapturing extends NCallback {
		int invoke(Pointer pDevice, NDMInterfaceV1.NDMIsCaptureDeviceCapturingChangedProc isCapturingChangedProc,
				NDMInterfaceV1.NDMCameraStillCapturedProc stillCapturedProc, Pointer pParam);
	}

	/**
	 * Both native function pointers are wrapped, one for capture state changes and one for
	 * still-capture results, so intrf can call back into native code through them.
	 */
	private final NDMInterfaceStartCameraCapturing startCameraCapturingProc = new NDMInterfaceStartCameraCapturing() {
		@Override
		public int invoke(Pointer pDevice, NDMInterfaceV1.NDMIsCaptureDeviceCapturingChangedProc isCapturingChangedProc,
				NDMInterfaceV1.NDMCameraStillCapturedProc stillCapturedProc, Pointer pParam) {
			int result = 0;
			try {
				intrf.startCameraCapturing(pDevice, new NDMInterfaceV1.CaptureDeviceIsCapturingChanged(isCapturingChangedProc),
						new NDMInterfaceV1.CameraStillCaptured(stillCapturedProc), pParam);
			} catch (Throwable th) {
				result = NResult.setLastError(th);
			}
			return result;
		}
	};

	private interface NDMInterfaceCaptureCameraStill extends NCallback {
		int invoke(Pointer pDevice, IntByReference rStatus, Pointer pParam);
	}

	/**
	 * The capture status is converted with getValue into rStatus; a null status from intrf throws
	 * and is returned as an error code.
	 */
	private final NDMInterfaceCaptureCameraStill captureCameraStillProc = new NDMInterfaceCaptureCameraStill() {
		@Override
		public int invoke(Pointer pDevice, IntByReference rStatus, Pointer pParam) {
			int result = 0;
			try {
				rStatus.setValue(intrf.captureCameraStill(pDevice, pParam).getValue());
			} catch (Throwable th) {
				result = NResult.setLastError(th);
			}
			return result;
		}
	};

	/**
	 * Native function pointer slots, laid out in getFieldOrder order. They start as Pointer.NULL
	 * and keep that value unless the constructor fills them.
	 */
	public Pointer pGetSupportedDeviceTypesProc = Pointer.NULL;
	public Pointer pUpdateDeviceListProc = Pointer.NULL;
	public Pointer pCanUseProc = Pointer.NULL;
	/**
	 * These three device-event slots are filled only when devicesEventsSupported is true;
	 * otherwise they stay Pointer.NULL.
	 */
	public Pointer pDeviceAddedProc = Pointer.NULL;
	public Pointer pDeviceLostProc = Pointer.NULL;
	public Pointer pDeviceRemovedProc = Pointer.NULL;
	public Pointer pGetDeviceTypeProc = Pointer.NULL;
	public Pointer pGetDeviceParentProc = Pointer.NULL;
	public Pointer pGetDeviceIdProc = Pointer.NULL;
	public Pointer pGetDeviceDisplayNameProc = Pointer.NULL;
	public Pointer pGetDeviceMakeProc = Pointer.NULL;
	public Pointer pGetDeviceModelProc = Pointer.NULL;
	public Pointer pGetDeviceSerialNumberProc = Pointer.NULL;
	public Pointer pStartCaptureDeviceCapturingProc = Pointer.NULL;
	public Pointer pGetCameraFrameProc = Pointer.NULL;
	public Pointer pStopCaptureDeviceCapturingProc = Pointer.NULL;
	public Pointer pIsCaptureDeviceCapturingProc = Pointer.NULL;
	public Pointer pGetBiometricDeviceBiometricTypeProc = Pointer.NULL;
	public Pointer pGetBiometricDeviceVendorIdProc = Pointer.NULL;
	public Pointer pGetBiometricDeviceDeviceProductIdProc = Pointer.NULL;
	public Pointer pIsBiometricDeviceSpoofDetectionSupportedProc = Pointer.NULL;
	public Pointer pGetBiometricDeviceSpoofDetectionProc = Pointer.NULL;
	public Pointer pSetBiometricDeviceSpoofDetectionProc = Pointer.NULL;
	public Pointer pCancelBiometricDeviceProc = Pointer.NULL;
	public Pointer pGetFScannerSupportedImpressionTypesProc = Pointer.NULL;
	public Pointer pGetFScannerSupportedPositionsProc = Pointer.NULL;
	public Pointer pCaptureFScannerProc = Pointer.NULL;
	public Pointer pGetIrisScannerSupportedPositionsProc = Pointer.NULL;
	public Pointer pCaptureIrisScannerProc = Pointer.NULL;
	public Pointer pGetCaptureDeviceMediaType = Pointer.NULL;
	public Pointer pGetCaptureDeviceFormats = Pointer.NULL;
	public Pointer pGetCaptureDeviceCurrentFormat = Pointer.NULL;
	public Pointer pSetCaptureDeviceCurrentFormat = Pointer.NULL;
	public Pointer pGetMicrophoneSoundSample = Pointer.NULL;
	public Pointer pStartBiometricDeviceSequence = Pointer.NULL;
	public Pointer pEndBiometricDeviceSequence = Pointer.NULL;
	public Pointer pIsConnectToDeviceSupported = Pointer.NULL;
	public Pointer pGetConnectToDeviceParameters = Pointer.NULL;
	public Pointer pConnectToDevice = Pointer.NULL;
	public Pointer pDisconnectFromDevice = Pointer.NULL;
	public Pointer pGetDeviceProperties = Pointer.NULL;
	/**
	 * Filled only when deviceEventsSupported is true.
	 */
	public Pointer pDevicePropertyChanged = Pointer.NULL;
	public Pointer pIsCameraFocusSupported = Pointer.NULL;
	public Pointer pIsCameraFocusRegionSupported = Pointer.NULL;
	public Pointer pGetCameraFocusRegion = Pointer.NULL;
	public Pointer pSetCameraFocusRegion = Pointer.NULL;
	public Pointer pResetCameraFocus = Pointer.NULL;
	public Pointer pFocusCamera = Pointer.NULL;
	public Pointer pIsCameraStillCaptureSupported = Pointer.NULL;
	public Pointer pGetCameraStillFormats = Pointer.NULL;
	public Pointer pGetCameraCurrentStillFormat = Pointer.NULL;
	public Pointer pSetCameraCurrentStillFormat = Pointer.NULL;
	public Pointer pStartCameraCapturing = Pointer.NULL;
	public Pointer pCaptureCameraStill = Pointer.NULL;

	/**
	 * Every callback reads this field on each call, so it is set before any slot is filled or
	 * written to native memory.
	 */
	private NDMInterfaceV1 intrf;

	/**
	 * devicesEventsSupported controls the added, lost and removed slots, and deviceEventsSupported
	 * controls the property-changed slot; every other slot is always filled.
	 */
	public NDMInterfaceV1Data(NDMInterfaceV1 value, boolean devicesEventsSupported, boolean deviceEventsSupported) {
		super();

		// intrf is assigned first because a callback can run as soon as its pointer is visible to
		// native code, and it would then read this field.
		this.intrf = value;

		// NTypes.getPointerForCallback turns each callback object into a native function address;
		// the object stays referenced by its field, which keeps the address backed by a live Java
		// object.
		pGetSupportedDeviceTypesProc = NTypes.getPointerForCallback(getSupportedDeviceTypesProc);
		pUpdateDeviceListProc = NTypes.getPointerForCallback(updateDeviceListProc);
		pCanUseProc = NTypes.getPointerForCallback(canUseProc);
		// When this flag is false the three slots keep Pointer.NULL, so native code finds no
		// callback for device-list events.
		if (devicesEventsSupported) {
			pDeviceAddedProc = NTypes.getPointerForCallback(deviceAddedProc);
			pDeviceLostProc = NTypes.getPointerForCallback(deviceLostProc);
			pDeviceRemovedProc = NTypes.getPointerForCallback(deviceRemovedProc);
		}
		pGetDeviceTypeProc = NTypes.getPointerForCallback(getDeviceTypeProc);
		pGetDeviceParentProc = NTypes.getPointerForCallback(getDeviceParentProc);
		pGetDeviceIdProc = NTypes.getPointerForCallback(getDeviceIdProc);
		pGetDeviceDisplayNameProc = NTypes.getPointerForCallback(getDeviceDisplayNameProc);
		pGetDeviceMakeProc = NTypes.getPointerForCallback(getDeviceMakeProc);
		pGetDeviceModelProc = NTypes.getPointerForCallback(getDeviceModelProc);
		pGetDeviceSerialNumberProc = NTypes.getPointerForCallback(getDeviceSerialNumberProc);
		pStartCaptureDeviceCapturingProc = NTypes.getPointerForCallback(startCaptureDeviceCapturingProc);
		pGetCameraFrameProc = NTypes.getPointerForCallback(getCameraFrameProc);
		pStopCaptureDeviceCapturingProc = NTypes.getPointerForCallback(stopCaptureDeviceCapturingProc);
		pIsCaptureDeviceCapturingProc = NTypes.getPointerForCallback(isCaptureDeviceCapturingProc);
		pGetBiometricDeviceBiometricTypeProc = NTypes.getPointerForCallback(getBiometricDeviceBiometricTypeProc);
		pGetBiometricDeviceVendorIdProc = NTypes.getPointerForCallback(getBiometricDeviceVendorIdProc);
		pGetBiometricDeviceDeviceProductIdProc = NTypes.getPointerForCallback(getBiometricDeviceDeviceProductIdProc);
		pIsBiometricDeviceSpoofDetectionSupportedProc = NTypes.getPointerForCallback(isBiometricDeviceSpoofDetectionSupportedProc);
		pGetBiometricDeviceSpoofDetectionProc = NTypes.getPointerForCallback(getBiometricDeviceSpoofDetectionProc);
		pSetBiometricDeviceSpoofDetectionProc = NTypes.getPointerForCallback(setBiometricDeviceSpoofDetectionProc);
		pCancelBiometricDeviceProc = NTypes.getPointerForCallback(cancelBiometricDeviceProc);
		pGetFScannerSupportedImpressionTypesProc = NTypes.getPointerForCallback(getFScannerSupportedImpressionTypesProc);
		pGetFScannerSupportedPositionsProc = NTypes.getPointerForCallback(getFScannerSupportedPositionsProc);
		pCaptureFScannerProc = NTypes.getPointerForCallback(captureFScannerProc);
		pGetIrisScannerSupportedPositionsProc = NTypes.getPointerForCallback(getIrisScannerSupportedPositionsProc);
		pCaptureIrisScannerProc = NTypes.getPointerForCallback(captureIrisScannerProc);
		pGetCaptureDeviceMediaType = NTypes.getPointerForCallback(getCaptureDeviceMediaTypeProc);
		pGetCaptureDeviceFormats = NTypes.getPointerForCallback(getCaptureDeviceFormatsProc);
		pGetCaptureDeviceCurrentFormat = NTypes.getPointerForCallback(getCaptureDeviceCurrentFormatProc);
		pSetCaptureDeviceCurrentFormat = NTypes.getPointerForCallback(setCaptureDeviceCurrentFormatProc);
		pGetMicrophoneSoundSample = NTypes.getPointerForCallback(getMicrophoneSoundSampleProc);
		pStartBiometricDeviceSequence = NTypes.getPointerForCallback(startBiometricDeviceSequenceProc);
		pEndBiometricDeviceSequence = NTypes.getPointerForCallback(endBiometricDeviceSequenceProc);
		pIsConnectToDeviceSupported = NTypes.getPointerForCallback(isConnectToDeviceSupportedProc);
		pGetConnectToDeviceParameters = NTypes.getPointerForCallback(getConnectToDeviceParametersProc);
		pConnectToDevice = NTypes.getPointerForCallback(connectToDeviceProc);
		pDisconnectFromDevice = NTypes.getPointerForCallback(disconnectFromDeviceProc);
		pGetDeviceProperties = NTypes.getPointerForCallback(getDevicePropertiesProc);
		// Without this flag the property-changed slot stays Pointer.NULL, independent of the
		// device-list event flag above.
		if (deviceEventsSupported) {
			pDevicePropertyChanged = NTypes.getPointerForCallback(devicePropertyChangedProc);
		}
		pIsCameraFocusSupported = NTypes.getPointerForCallback(isCameraFocusSupportedProc);
		pIsCameraFocusRegionSupported = NTypes.getPointerForCallback(isCameraFocusRegionSupportedProc);
		pGetCameraFocusRegion = NTypes.getPointerForCallback(getCameraFocusRegionProc);
		pSetCameraFocusRegion = NTypes.getPointerForCallback(setCameraFocusRegionProc);
		pResetCameraFocus = NTypes.getPointerForCallback(resetCameraFocusProc);
		pFocusCamera = NTypes.getPointerForCallback(focusCameraProc);
		pIsCameraStillCaptureSupported = NTypes.getPointerForCallback(isCameraStillCaptureSupportedProc);
		pGetCameraStillFormats = NTypes.getPointerForCallback(getCameraStillFormatsProc);
		pGetCameraCurrentStillFormat = NTypes.getPointerForCallback(getCameraCurrentStillFormatProc);
		pSetCameraCurrentStillFormat = NTypes.getPointerForCallback(setCameraCurrentStillFormatProc);
		pStartCameraCapturing = NTypes.getPointerForCallback(startCameraCapturingProc);
		pCaptureCameraStill = NTypes.getPointerForCallback(captureCameraStillProc);

		// write() copies the Java field values into the structure's native memory; without it
		// native code would see the slots as they were before the assignments above.
		write();
	}

	/**
	 * Native code reaches the callbacks only through addresses stored in this structure, while the
	 * Java callback objects are held only by its fields, so the structure's lifetime bounds
	 * theirs.
	 */
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		// Touches every field so the interface and callback pointers stay reachable until finalization.
		intrf.getClass();
		pGetSupportedDeviceTypesProc.getClass();
		pUpdateDeviceListProc.getClass();
		pCanUseProc.getClass();
		pDeviceAddedProc.getClass();
		pDeviceLostProc.getClass();
		pDeviceRemovedProc.getClass();
		pGetDeviceTypeProc.getClass();
		pGetDeviceParentProc.getClass();
		pGetDeviceIdProc.getClass();
		pGetDeviceDisplayNameProc.getClass();
		pGetDeviceMakeProc.getClass();
		pGetDeviceModelProc.getClass();
		pGetDeviceSerialNumberProc.getClass();
		pStartCaptureDeviceCapturingProc.getClass();
		pGetCameraFrameProc.getClass();
		pStopCaptureDeviceCapturingProc.getClass();
		pIsCaptureDeviceCapturingProc.getClass();
		pGetBiometricDeviceBiometricTypeProc.getClass();
		pGetBiometricDeviceVendorIdProc.getClass();
		pGetBiometricDeviceDeviceProductIdProc.getClass();
		pIsBiometricDeviceSpoofDetectionSupportedProc.getClass();
		pGetBiometricDeviceSpoofDetectionProc.getClass();
		pSetBiometricDeviceSpoofDetectionProc.getClass();
		pCancelBiometricDeviceProc.getClass();
		pGetFScannerSupportedImpressionTypesProc.getClass();
		pGetFScannerSupportedPositionsProc.getClass();
		pCaptureFScannerProc.getClass();
		pGetIrisScannerSupportedPositionsProc.getClass();
		pCaptureIrisScannerProc.getClass();
		pGetCaptureDeviceMediaType.getClass();
		pGetCaptureDeviceFormats.getClass();
		pGetCaptureDeviceCurrentFormat.getClass();
		pSetCaptureDeviceCurrentFormat.getClass();
		pGetMicrophoneSoundSample.getClass();
		pStartBiometricDeviceSequence.getClass();
		pEndBiometricDeviceSequence.getClass();
		pIsConnectToDeviceSupported.getClass();
		pGetConnectToDeviceParameters.getClass();
		pConnectToDevice.getClass();
		pDisconnectFromDevice.getClass();
		pGetDeviceProperties.getClass();
		pDevicePropertyChanged.getClass();
		pIsCameraFocusSupported.getClass();
		pIsCameraFocusRegionSupported.getClass();
		pGetCameraFocusRegion.getClass();
		pSetCameraFocusRegion.getClass();
		pResetCameraFocus.getClass();
		pFocusCamera.getClass();
		pIsCameraStillCaptureSupported.getClass();
		pGetCameraStillFormats.getClass();
		pGetCameraCurrentStillFormat.getClass();
		pSetCameraCurrentStillFormat.getClass();
		pStartCameraCapturing.getClass();
		pCaptureCameraStill.getClass();
	}

	/**
	 * Lists every public slot in native layout order; each name must match a field exactly, and a
	 * new callback needs a field, an assignment in the constructor and an entry at the matching
	 * position here.
	 */
	@Override
	protected List<String> getFieldOrder() {
		return Arrays.asList(
			"pGetSupportedDeviceTypesProc",
			"pUpdateDeviceListProc",
			"pCanUseProc",
			"pDeviceAddedProc",
			"pDeviceLostProc",
			"pDeviceRemovedProc",
			"pGetDeviceTypeProc",
			"pGetDeviceParentProc",
			"pGetDeviceIdProc",
			"pGetDeviceDisplayNameProc",
			"pGetDeviceMakeProc",
			"pGetDeviceModelProc",
			"pGetDeviceSerialNumberProc",
			"pStartCaptureDeviceCapturingProc",
			"pGetCameraFrameProc",
			"pStopCaptureDeviceCapturingProc",
			"pIsCaptureDeviceCapturingProc",
			"pGetBiometricDeviceBiometricTypeProc",
			"pGetBiometricDeviceVendorIdProc",
			"pGetBiometricDeviceDeviceProductIdProc",
			"pIsBiometricDeviceSpoofDetectionSupportedProc",
			"pGetBiometricDeviceSpoofDetectionProc",
			"pSetBiometricDeviceSpoofDetectionProc",
			"pCancelBiometricDeviceProc",
			"pGetFScannerSupportedImpressionTypesProc",
			"pGetFScannerSupportedPositionsProc",
			"pCaptureFScannerProc",
			"pGetIrisScannerSupportedPositionsProc",
			"pCaptureIrisScannerProc",
			"pGetCaptureDeviceMediaType",
			"pGetCaptureDeviceFormats",
			"pGetCaptureDeviceCurrentFormat",
			"pSetCaptureDeviceCurrentFormat",
			"pGetMicrophoneSoundSample",
			"pStartBiometricDeviceSequence",
			"pEndBiometricDeviceSequence",
			"pIsConnectToDeviceSupported",
			"pGetConnectToDeviceParameters",
			"pConnectToDevice",
			"pDisconnectFromDevice",
			"pGetDeviceProperties",
			"pDevicePropertyChanged",
			"pIsCameraFocusSupported",
			"pIsCameraFocusRegionSupported",
			"pGetCameraFocusRegion",
			"pSetCameraFocusRegion",
			"pResetCameraFocus",
			"pFocusCamera",
			"pIsCameraStillCaptureSupported",
			"pGetCameraStillFormats",
			"pGetCameraCurrentStillFormat",
			"pSetCameraCurrentStillFormat",
			"pStartCameraCapturing",
			"pCaptureCameraStill"
		);
	}

}
