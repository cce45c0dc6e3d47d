/*
 * Decodes a device-information reply. After the 12-byte little-endian header come fixed-size
 * fields: two 20-byte text fields, a 12-byte serial number, a 4-byte serial, three version bytes
 * and a 20-byte version string, 91 bytes in all. Getters and toString present the numeric fields
 * as unsigned values.
 */
package com.jalvarel.fingerprint.NXTSensor;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class NXTResponseDeviceInfo {
    byte messageType;
    byte command;
    byte sequence;
    //reserved
    int length;
    int errors;
    String manufacturer;
    String model;
    BigInteger serialNoM0;
    int serialNoASIC;
    short fwMajorVer;
    short fwMinorVer;
    short fwBuildVer;
    String firmwareVer;

    public int getErrors(){ return errors;}
    public String getManufacturer(){return manufacturer;}
    public String getModel(){return model;}
    public BigInteger getSerialNoM0(){return serialNoM0;}
    /**
     * The field is stored as a signed int, so the getter widens it with the mask to give
     * 0..4294967295. toString does the same.
     */
    public long getSerialNoASIC(){return (long)serialNoASIC & 0xFFFFFFFFL;}
    public short getFwMajorVer(){return fwMajorVer;}
    public short getFwMinorVer(){return fwMinorVer;}
    public short getFwBuildVer(){return fwBuildVer;}
    public String getFirmwareVer(){return firmwareVer;}

    @Override
    public String toString() {
        return errors != 0 ? "Error: " + NXTSensorManager.getErrorDescription(errors) :
        "Manufacturer: " + manufacturer +
                "\nModel: " + model +
                "\nM0 Serial number: " + serialNoM0 +
                "\nASIC Serial number: " + ((long)serialNoASIC & 0xFFFFFFFFL) +
                "\nFW version: " + (int)fwMajorVer + "." + (int)fwMinorVer + "." + (int)fwBuildVer +
                " (" + firmwareVer + ")";
    }

    public NXTResponseDeviceInfo(byte[] rawResponse) {
        if (rawResponse != null) {
            ByteBuffer responseBuf = ByteBuffer.wrap(rawResponse);
            responseBuf.order(ByteOrder.LITTLE_ENDIAN);
            // One 20-byte scratch array is reused for all three strings. Each String is built from
            // all 20 bytes with the platform default charset, so any trailing padding bytes stay
            // inside the resulting string.
            byte[] tmp = new byte[20];

            messageType = responseBuf.get();
            command = responseBuf.get();
            sequence = responseBuf.get();
            responseBuf.get(); //reserved 4th byte
            length = responseBuf.getInt();
            errors = responseBuf.getInt();
            responseBuf.get(tmp, 0, 20);
            manufacturer = new String(tmp);
            responseBuf.get(tmp, 0, 20);
            model = new String(tmp);
//3 x 4 bytes for serialNoM0
            ByteBuffer snBuf = ByteBuffer.allocate(12);
            snBuf.putInt(responseBuf.getInt());
            snBuf.putInt(responseBuf.getInt());
            snBuf.putInt(responseBuf.getInt());

            // BigInteger reads the 12 bytes as big-endian two's complement, so a set top bit in
            // the first byte yields a negative serial number.
            serialNoM0 = new BigInteger(snBuf.array());
            serialNoASIC = responseBuf.getInt();
            // Each version byte is masked to 0..255 before it is stored, so a byte 0xC8 becomes
            // 200 rather than -56.
            fwMajorVer = (short)(responseBuf.get() & 0xFF);
            fwMinorVer = (short)(responseBuf.get() & 0xFF);
            fwBuildVer = (short)(responseBuf.get() & 0xFF);
            responseBuf.get(tmp, 0, 20);
            firmwareVer = new String(tmp);
        }
    }
}
