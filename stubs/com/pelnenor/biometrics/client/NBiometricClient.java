// Stand-in for the SDK class com.pelnenor.biometrics.client.NBiometricClient (not in the first commit): runs biometric tasks (quality assessment, template extraction).
// Members reach the native object through the SDK's reflective property/method access by name.
package com.pelnenor.biometrics.client;

import com.pelnenor.biometrics.NBiometricOperation;
import com.pelnenor.biometrics.NBiometricStatus;
import com.pelnenor.biometrics.NBiometricTask;
import com.pelnenor.biometrics.NSubject;
import com.pelnenor.biometrics.NTemplateSize;
import com.pelnenor.jna.HNObject;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import java.util.EnumSet;

public class NBiometricClient extends NObject {
	static {
		NTypeMap.add(NCore.nativeTypeOf("NBiometricClient"), NBiometricClient.class, new NObject.FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				return new NBiometricClient(handle, false);
			}
		});
	}

	public static NType nativeTypeOf() {
		return NType.getType("NBiometricClient", true);
	}

	protected NBiometricClient(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	public NBiometricClient() {
		this(NCore.takeHandle(NType.createInstance("NBiometricClient")), true);
	}

	public void setUseDeviceManager(boolean value) {
		setProperty("UseDeviceManager", value);
	}

	public void initialize() {
		invoke("Initialize", new Object[0]);
	}

	public NBiometricStatus capture(NSubject subject) {
		return toStatus(invoke("Capture", new Object[] {subject}));
	}

	public void setFingersCalculateNFIQ(boolean value) {
		setProperty("Fingers.CalculateNFIQ", value);
	}

	public void setFingersFastExtraction(boolean value) {
		setProperty("Fingers.FastExtraction", value);
	}

	public void setFingersTemplateSize(NTemplateSize value) {
		setProperty("Fingers.TemplateSize", value);
	}

	public NBiometricTask createTask(EnumSet<NBiometricOperation> operations, NSubject subject) {
		return (NBiometricTask) invoke("CreateTask", new Object[] {operations, subject});
	}

	public void performTask(NBiometricTask task) {
		invoke("PerformTask", new Object[] {task});
	}

	public NBiometricStatus createTemplate(NSubject subject) {
		return toStatus(invoke("CreateTemplate", new Object[] {subject}));
	}

	private static NBiometricStatus toStatus(Object status) {
		return status instanceof NBiometricStatus ? (NBiometricStatus) status : NBiometricStatus.get((Integer) status);
	}
}
