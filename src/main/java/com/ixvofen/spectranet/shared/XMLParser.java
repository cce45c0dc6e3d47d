package com.ixvofen.spectranet.shared;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Reads XML text from assets, files or streams, parses it into a DOM Document and reads child
 * element values. Reading or parsing failures are logged and give null.
 */
public class XMLParser
{
	Context m_context;

	public XMLParser(Context context)
	{
		m_context = context;
	}

	/** Text of an XML file in the app's assets. */
	public String getXml(String strAssetName)
	{
		try
		{
			return Getxml1(m_context.getAssets().open(strAssetName));
		}
		catch (Exception e)
		{
			Log.e("XMLParser", e.toString());
			return null;
		}
	}

	/** Text of an XML file. */
	public String Getxml(File filePath)
	{
		try
		{
			return Getxml1(new FileInputStream(filePath));
		}
		catch (Exception e)
		{
			Log.e("XMLParser", e.toString());
			return null;
		}
	}

	/** Reads the whole stream as UTF-8 text and closes it. */
	public String Getxml1(InputStream inputStream)
	{
		try
		{
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int nRead;
			while ((nRead = inputStream.read(buffer)) != -1)
				bos.write(buffer, 0, nRead);
			inputStream.close();
			return bos.toString("UTF-8");
		}
		catch (Exception e)
		{
			Log.e("XMLParser", e.toString());
			return null;
		}
		finally
		{
			try
			{
				inputStream.close();
			}
			catch (Exception e)
			{
				Log.e("XMLParser", e.toString());
			}
		}
	}

	public Document getDomElement(String strXml)
	{
		try
		{
			return DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(strXml)));
		}
		catch (Exception e)
		{
			Log.e("XMLParser", e.toString());
			return null;
		}
	}

	/** Text of the first element named strTag below item, or "" when there is none. */
	public String getValue(Element item, String strTag)
	{
		NodeList nodeList = item.getElementsByTagName(strTag);
		if (nodeList.getLength() == 0)
			return "";
		return nodeList.item(0).getTextContent();
	}
}
