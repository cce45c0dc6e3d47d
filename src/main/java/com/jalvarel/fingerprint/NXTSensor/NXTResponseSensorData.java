/*
 * Decodes one chunk of image data. After the 12-byte little-endian header come a more-data flag,
 * three reserved bytes, row and column as 4-byte ints, and a scan-direction byte, followed by the
 * payload. The payload size is derived from the length field, which counts the whole message.
 */
package com.jalvarel.fingerprint.NXTSensor;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class NXTResponseSensorData {
    byte messageType;
    byte command;
    byte sequence;
    //reserved
    int length;
    int errors;
    byte moreData;
    //3 reserved bytes
    int row;
    int column;
    byte scanDir;
    byte[] data;

    public int getErrors(){ return errors;}
    /**
     * Only the exact value 1 counts as more data; any other flag value reads as the last chunk.
     */
    public boolean getMoreData(){return moreData == 1;}
    public int getRow(){return row;}
    public int getColumn(){return column;}
    public byte getScanDir(){return scanDir;}
    public byte[] getData(){return data;}

    @Override
    public String toString() {
        return errors != 0 ? "Error: " + NXTSensorManager.getErrorDescription(errors) :
                "More data coming: " + ((moreData == 1) ? "YES": "NO") +
                        "\nRow: " + row +
                        "\nColumn: " + column +
                        "\nScan Direction: " + ((scanDir == 1) ? "ROW": "COLUMN");
    }


    public NXTResponseSensorData(byte[] rawResponse) {
        if (rawResponse != null) {
            ByteBuffer responseBuf = ByteBuffer.wrap(rawResponse);
            responseBuf.order(ByteOrder.LITTLE_ENDIAN);

            messageType = responseBuf.get();
            command = responseBuf.get();
            sequence = responseBuf.get();
            responseBuf.get(); //reserved 4th byte
            length = responseBuf.getInt();
            errors = responseBuf.getInt();
            moreData = responseBuf.get();
            responseBuf.get(); //3 reserved bytes
            responseBuf.get();
            responseBuf.get();
            row = responseBuf.getInt();
            column = responseBuf.getInt();
            scanDir = responseBuf.get();
            // At this point 25 bytes have been read (12 header, 4 flag and reserved, 8 row and
            // column, 1 direction). A length of 1052 therefore gives 1052 - 25 - 3 = 1024 payload
            // bytes. A length below 28 gives a negative size and throws
            // NegativeArraySizeException.
            data = new byte[length - responseBuf.position() - 3]; //the last 3 bytes are not data
            // The position has not moved since the array was sized, so this count equals
            // data.length.
            responseBuf.get(data, 0, length - responseBuf.position() - 3);
        }
    }
}
