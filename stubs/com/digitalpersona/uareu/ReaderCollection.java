// Stand-in for the DigitalPersona U.are.U SDK reader collection (vendor SDK not available here).
package com.digitalpersona.uareu;

import java.util.List;

public interface ReaderCollection extends List<Reader> {
	void GetReaders() throws UareUException;
}
