/*
 * Converts between JSON text and XML with the json-lib XMLSerializer, and from XML text to dom4j
 * elements. The element-returning methods call the matching string method and parse its output.
 * Every public method logs and returns null when anything throws, so callers must check for null
 * rather than catch.
 */
package com.talvodex.api.commons.util;

import net.sf.json.JSON;
import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.xml.XMLSerializer;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * JSON和XML之间的转换(基于net.sf.json.xml)
 */
public class JsonXmlTransformUtil {

	/**
	 * JSON对象转换为XML字符串
	 * 
	 * @param jsonStr
	 * @param rootName
	 * @return
	 */
	public static String jsonObj2xmlStr(String jsonStr, String rootName) {
		try{
			// Text that is not a JSON object, such as an array, makes fromObject throw and ends in
			// the null return.
			JSONObject json = JSONObject.fromObject(jsonStr);
			XMLSerializer xmlSerializer = new XMLSerializer();
			// 设置根节点名称
			xmlSerializer.setRootName(rootName);
			return xmlSerializer.write(json);
		} catch (Exception e){
			ApiLogger.warn(new StringBuilder(128).
					append("Error: parse json to XmlStr false, json=").append(jsonStr));
		}
		return null;
	}
	
	/**
	 * JSON对象转换为XML对象
	 * 
	 * @param jsonStr
	 * @param rootName
	 * @return
	 */
	public static Element jsonObj2xml(String jsonStr, String rootName) {
		try{
			String xml = jsonObj2xmlStr(jsonStr, rootName);
			// A null here already means a logged failure, so it is passed on without parsing.
			if (xml == null) {
				return null;
			}
			return DocumentHelper.parseText(xml).getRootElement();
		} catch (Exception e){
			ApiLogger.warn(new StringBuilder(128).
					append("Error: parse json to Xml false, json=").append(jsonStr));
		}
		return null;
	}
	
	/**
	 * JSON数组转换为XML字符串
	 * 
	 * @param jsonStr
	 * @param rootName
	 *            xml根节点名称
	 * @param elementName
	 *            xml子节点名称
	 * @return
	 */
	public static String jsonArr2xmlStr(String jsonStr, String rootName, String elementName) {
		try{
			// A lone object such as {"a":1} is wrapped as [{"a":1}] so it serializes as an array
			// of one item; the text must start with the brace, since leading spaces are not
			// trimmed.
			if (jsonStr != null && jsonStr.startsWith("{")) {
				jsonStr = "[" + jsonStr + "]";
			}
			JSONArray json = JSONArray.fromObject(jsonStr);
			XMLSerializer xmlSerializer = new XMLSerializer();
			// 设置根节点名称
			xmlSerializer.setRootName(rootName);
			// 设置子节点名称
			xmlSerializer.setElementName(elementName);
			return xmlSerializer.write(json);
		} catch (Exception e){
			ApiLogger.warn(new StringBuilder(64).
					append("Error: parse json to Xml false, json=").append(jsonStr));
		}
		return null;
	}
	
	/**
	 * JSON数组转换为XML对象
	 * 
	 * @param jsonStr
	 * @param rootName
	 *            xml根节点名称
	 * @param elementName
	 *            xml子节点名称
	 * @return
	 */
	public static Element jsonArr2xml(String jsonStr, String rootName, String elementName) {
		try{
			String xml = jsonArr2xmlStr(jsonStr, rootName, elementName);
			if (xml == null) {
				return null;
			}
			return DocumentHelper.parseText(xml).getRootElement();
		} catch (Exception e){
			ApiLogger.warn(new StringBuilder(64).
					append("Error: parse json to Xml false, json=").append(jsonStr));
		}
		return null;
	}

	/**
	 * XML字符串转换为JSON字符串
	 * 
	 * @param xmlStr
	 * @return
	 */
	public static String xml2json(String xmlStr) {
		try{
			XMLSerializer xmlSerializer = new XMLSerializer();
			// Whichever JSON value the serializer reads from the XML is returned as text.
			JSON json = xmlSerializer.read(xmlStr);
			return json.toString();
		} catch (Exception e){
			ApiLogger.warn(new StringBuilder(64).
					append("Error: parse xml to json false, xml=").append(xmlStr));
		}
		return null;
	}
	
	
	public static void main(String[] args) {
		// Sample run: a two-item array becomes an annotations root with two annotation children,
		// and that XML is then turned back into JSON.
		String json = "[{\"app_mid\":\"123456abc\",\"push_cmt\":123,\"attach\":111},{\"app_mid\":\"123456abc\",\"push_cmt\":123,\"attach\":111}]";
		System.out.println("xml=" + JsonXmlTransformUtil.jsonArr2xml(json,
				"annotations", "annotation").asXML());
		System.out.println(JsonXmlTransformUtil.xml2json(JsonXmlTransformUtil.jsonArr2xml(json, "annotations", "annotation").asXML()));
	}

}
