package com.pelnenor.lang.impl;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.NCallback;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NModule;
import com.pelnenor.lang.NModuleOption;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Platform;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import java.util.EnumSet;

public abstract class NModuleImpl
{

	interface NModuleCreateProc extends NCallback
	{
		int invoke(PointerByReference pValue);
	}

	private HNObject pModule;

	/**
	 * Returns 0 after writing the module pointer into pValue. On failure it returns the code from
	 * NResult.setLastError and leaves pValue unset.
	 */
	private final NModuleCreateProc moduleCreateProc = new NModuleCreateProc()
	{
		@Override
		public int invoke(PointerByReference pValue)
		{
			try
			{
				NModule nModule = createInternal();
				// Takes a reference on the handle before its raw pointer is handed out through
				// pValue.
				NObject.ref(nModule.getHandle());
				pValue.setValue(nModule.getHandle().getPointer());
				return 0;
			}
			catch (Throwable th)
			{
				return NResult.setLastError(th);
			}
		}
	};

	/**
	 * The callback object stays reachable through moduleCreateProc for as long as this instance
	 * lives, so the pointer registered in getModule keeps a live target.
	 */
	private final Pointer pModuleCreateProc = NTypes.getPointerForCallback(moduleCreateProc);

	protected NModuleImpl()
	{
		super();
	}

	private NModule createInternal()
	{
		NModule module = create();
		
		// Windows gets UNICODE, and every other platform gets NOUNICODE.
		module.setOptions(Platform.isWindows() ? EnumSet.of(NModuleOption.UNICODE) : EnumSet.of(NModuleOption.NOUNICODE));
		module.setName(getModuleName());
		module.setTitle(getComponentName());
		module.setProduct(getComponentName());
		module.setCompany(getComponentCompany());
		module.setCopyright("Copyright (C) " + getModuleCopyrightYears() + " " + getComponentCompany());
		module.setVersionMajor(getComponentVersionMajor());
		module.setVersionMinor(getComponentVersionMinor());
		module.setVersionBuild(getModuleVersionBuild());
		module.setVersionRevision(getModuleVersionRevision());
		
		return module;
	}

	protected abstract NModule create();
	
	protected abstract String getModuleName();

	protected abstract String getModuleCopyrightYears();

	protected abstract int getModuleVersionBuild();

	protected abstract int getModuleVersionRevision();

	protected abstract String getComponentName();

	protected abstract int getComponentVersionMajor();

	protected abstract int getComponentVersionMinor();
	
	protected abstract String getComponentCompany();

	/**
	 * Only the first call registers. Later calls wrap the cached handle again.
	 */
	protected NModule getModule()
	{
		if (pModule == null)
			pModule = NCore.registerModule(pModuleCreateProc);
		
		return NObject.fromHandle(pModule, false, false, NModule.class);
	}

}
