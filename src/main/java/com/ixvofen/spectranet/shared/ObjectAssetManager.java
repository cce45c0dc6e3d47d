package com.ixvofen.spectranet.shared;

import android.content.Context;
import android.content.res.AssetManager;

/**
 * Holds an AssetManager, a web-service timeout and a Context in static fields. Instance setters
 * write them and static getters read them from anywhere. The getters return null or 0 until the
 * matching setter has been called once.
 */
public class ObjectAssetManager {
    static AssetManager m_assetManager;
    static int nWebserviceTimeout;

    static Context m_context;

    public void put(AssetManager assetmangager) {
        m_assetManager = assetmangager;
    }

    public static AssetManager getAssetManager() {
        return m_assetManager;
    }

    public static int getWebServiceTimeout() {
        return nWebserviceTimeout;
    }

    public void putWebServiceTimeout(int webserviceTimeout) {
        nWebserviceTimeout = webserviceTimeout;
    }

    public void putContext(Context context) {
        m_context = context;
    }


    public static Context getContext() {
        return m_context;
    }


}
