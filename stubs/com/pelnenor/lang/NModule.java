// Stand-in for the SDK class com.pelnenor.lang.NModule (not in the first commit): a registered native module and its descriptive properties.
// Members reach the native object through the SDK's reflective property/method access by name.
package com.pelnenor.lang;

import com.pelnenor.jna.HNObject;
import java.util.EnumSet;

public class NModule extends NObject {
	static {
		NTypeMap.add(NCore.nativeTypeOf("NModule"), NModule.class, new NObject.FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				return new NModule(handle, false);
			}
		});
	}

	public static NType nativeTypeOf() {
		return NType.getType("NModule", true);
	}

	protected NModule(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	public void setOptions(EnumSet<NModuleOption> value) {
		setProperty("Options", value);
	}

	public void setName(String value) {
		setProperty("Name", value);
	}

	public void setTitle(String value) {
		setProperty("Title", value);
	}

	public void setProduct(String value) {
		setProperty("Product", value);
	}

	public void setCompany(String value) {
		setProperty("Company", value);
	}

	public void setCopyright(String value) {
		setProperty("Copyright", value);
	}

	public void setVersionMajor(int value) {
		setProperty("VersionMajor", value);
	}

	public void setVersionMinor(int value) {
		setProperty("VersionMinor", value);
	}

	public void setVersionBuild(int value) {
		setProperty("VersionBuild", value);
	}

	public void setVersionRevision(int value) {
		setProperty("VersionRevision", value);
	}
}
