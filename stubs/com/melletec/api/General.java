// Stand-in for the Evolute (melletec) SDK's General (missing from the first commit): the terminal's
// serial number. The stand-in terminal's serial is the text of a file the user puts on the device,
// <external storage>/fingerprint/evolute.sn (first line); null when there is none.
package com.melletec.api;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class General {

    public String sGetSerialNumber() {
        File file = new File(Environment.getExternalStorageDirectory(), "fingerprint/evolute.sn");
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            return reader.readLine();
        } catch (IOException e) {
            return null;
        }
    }
}
