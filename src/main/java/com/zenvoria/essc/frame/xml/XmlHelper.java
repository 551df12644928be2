/*
 * Parses an XML reply string and gathers selected values from its OUT elements into one flat
 * JSONObject. The string is encoded as GBK bytes and parsed with external entities turned off
 * where the parser allows it. Each OUT element's JSLSH text and the name-value entries under
 * BALANCE become keys. Any failure is printed and the object built so far is returned, so callers
 * get a possibly partial or empty result instead of an exception.
 */
package com.zenvoria.essc.frame.xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmlHelper {
    public static JSONObject praseXMLOut(String result) {
        InputStream inStream=null;
        JSONObject jsonObject=new JSONObject();
        try {
            // The parser decodes these bytes by the XML declaration's encoding, so non-ASCII text
            // reads back correctly only when GBK is declared.
            inStream = new ByteArrayInputStream(result.getBytes("GBK"));
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            //不解析外部实体；解析器不支持该特性时忽略
            try {
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException ignored) {
            }
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document doc = builder.parse(inStream);
            //获取XML文档对象的根节点
            Element rootElement = doc.getDocumentElement();
            //获取根节点下的所有OUT元素
            NodeList nodeList = rootElement.getElementsByTagName("OUT");
            System.out.println("OUT集合的有："+nodeList.getLength()+"个元素");
            //遍历OUT集合
            for (int i = 0; i < nodeList.getLength(); i++) {
                if (nodeList.item(i).getNodeType() == Node.ELEMENT_NODE) {
                    //将nodeList集合中的每个节点转换为元素
                    Element outElement = (Element) nodeList.item(i);
                    //获取OUT节点下的所有子元素
                    NodeList childNodesList = outElement.getChildNodes();
                    
                    if(childNodesList.getLength()!=0){
                    	for(int j=0;j<childNodesList.getLength();j++){
                    		  //获取元素类型为元素的子节点，跳过元素之间的空白等
                            if (childNodesList.item(j).getNodeType() != Node.ELEMENT_NODE) {
                                continue;
                            }
                            Element childElement = (Element) childNodesList.item(j);
                            String node=childElement.getTagName();
                            //如果子节点为JSLSH，取出值，存入到jsonobject
                            if("JSLSH".equals(node)){
                            	NodeList nodeL = childElement.getChildNodes();
                            	// Takes the first child node's value, so <JSLSH>123</JSLSH> stores
                            	// JSLSH=123; an empty JSLSH has no child, the null access throws,
                            	// and the outer catch ends parsing with what was collected.
                            	String value=nodeL.item(0).getNodeValue();
                            	jsonObject.put(node, value);
                            }
                            //如果子节点为BALANCE，则去掉第一层元素，取到key-value
                            if("BALANCE".equals(node)){
                            	// The wildcard lists descendants in document order, so item(0) is
                            	// BALANCE's first child element, and its element children each
                            	// become a key from their name attribute. Example: <BALANCE><L><E
                            	// name="a">5</E></L></BALANCE> adds a=5.
                            	NodeList nodeL = childElement.getElementsByTagName("*");

                              NodeList balanceList=nodeL.item(0).getChildNodes();
                              for(int k=0;k<balanceList.getLength();k++){
                              	if (balanceList.item(k).getNodeType() != Node.ELEMENT_NODE) {
                              		continue;
                              	}
                              	Element balanceElement=(Element)balanceList.item(k);
                              	String balanceNode=balanceElement.getAttribute("name");
                              	String balanceValue =  balanceElement.getChildNodes().item(0).getNodeValue();
                              	// put replaces any earlier value under the same key, so a repeated
                              	// name, or JSLSH in several OUT elements, keeps only the last one
                              	// read.
                              	jsonObject.put(balanceNode, balanceValue);
                              }

                            }
                    	}
                    }
                }
            }
        } catch (Exception e) {
            // Errors are printed and swallowed, and the finally block still closes the byte
            // stream.
            e.printStackTrace();
        } finally {
            try {
                if (inStream != null) {
                    inStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return jsonObject;
    }

}
