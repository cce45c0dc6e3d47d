// Stand-in for the SecuGen FDx SDK Pro device information structure (vendor SDK not available here).
package SecuGen.FDxSDKPro;

public class SGDeviceInfoParam {
	public int imageWidth;
	public int imageHeight;
	public int imageDPI;
	private final byte[] serialNumber = new byte[0];

	public byte[] deviceSN() {
		return serialNumber;
	}
}
