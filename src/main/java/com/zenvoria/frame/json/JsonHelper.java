/*
 * Converts an XML string into JSON text. prase parses the string with SAXBuilder and wraps the
 * root under its own name, and iterateElement turns each level of children into an object whose
 * values are lists. Any failure is printed and returns null.
 */
package com.zenvoria.frame.json;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.util.LinkedList;
import java.util.List;

import net.sf.json.JSONObject;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/*
 * json格式转换工具类
 */
public class JsonHelper {
	
	/**
	* 将传进来的xml字符串解析后转化为json字符串返回，解析失败时返回null
	*/
	@SuppressWarnings("unchecked")
	public static String prase(String xmlString) {

		JSONObject jsonobj = new JSONObject();
		try {
			InputStream ins = new ByteArrayInputStream(xmlString.getBytes("utf-8"));
			Document doc = null;
			SAXBuilder builder = new SAXBuilder();
			//不加载外部实体
			builder.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					// External entities resolve to empty input, so references to outside files add
					// no content.
					return new InputSource(new StringReader(""));
				}
			});
			doc = builder.build(ins); //得到文档
			Element root = doc.getRootElement();
			jsonobj.put(root.getName(), iterateElement(root));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return jsonobj.toString();
	}
	//解析xml
	@SuppressWarnings("unused")
	private static JSONObject iterateElement(Element element) {
		List childList = element.getChildren();
		JSONObject obj = new JSONObject();
		List list = null;
		for (int i = 0; i < childList.size(); i++) {
			list = new LinkedList();
			Element et = (Element) childList.get(i);
			// Each child name maps to a list that collects text values and nested objects in
			// document order, e.g. <a><b>1</b><b>2</b><c><d>x</d></c></a> gives a: {b:["1","2"],
			// c:[{d:["x"]}]}. An element with text keeps only its trimmed text and drops its
			// children, and an element with neither text nor children is left out.
			if (et.getTextTrim().equals("")) {// 没有数值的节点
				if (et.getChildren().size() != 0) {// 子节点为空时跳过
					if (obj.containsKey(et.getName())) {
						list = (List) obj.get(et.getName());
					}
					list.add(iterateElement(et));
					obj.put(et.getName(), list);
				}
			} else {// 有文本的节点，保存其文本值
				if (obj.containsKey(et.getName())) {
					list = (List) obj.get(et.getName());
				}
				list.add(et.getTextTrim());
				obj.put(et.getName(), list);
			}
		}
		return obj;
	}
}
