/*
 * Picks result fields out of an XML reply. praseXMLOut decodes the string as GBK, parses it with a
 * DOM builder, and walks every OUT element below the root, copying JSLSH and the named entries
 * under BALANCE into one flat JSONObject.
 */
package com.zenvoria.frame.xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/*
 * xml解析的工具类
 */
public class XmlHelper {
	/*
     * 根据接口返回的XML,解析出返回信息
     */
    public static JSONObject praseXMLOut(String outXML){  
    	JSONObject json= new JSONObject();
    	InputStream in = null ;
        try {
			in = new ByteArrayInputStream(outXML.getBytes("GBK"));
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			//不加载外部实体
			builder.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					// As in JsonHelper, external entities read as empty input.
					return new InputSource(new StringReader(""));
				}
			});
			Document doc = builder.parse(in);
			Element root = doc.getDocumentElement();
			// getElementsByTagName searches all descendants, so OUT elements at any depth count,
			// and later ones overwrite keys set by earlier ones.
			NodeList outList = root.getElementsByTagName("OUT");
			System.out.println("OUT集合的有："+outList.getLength()+"个元素");

			//遍历所有OUT元素
			for(int i=0 ;i<outList.getLength();i++){
				Node outNode = outList.item(i);
				if(outNode.getNodeType() == Node.ELEMENT_NODE){	//标签类型的
					Element outElement = (Element)outList.item(i);
					NodeList childList = outElement.getChildNodes();
					//该标签不含有子节点，不需要解析
					if(childList.getLength()==0){
						continue;
					}else{
						//求该标签下的子节点
						for(int j=0;j<childList.getLength();j++){
							//跳过元素之间的空白等非元素节点
							if(childList.item(j).getNodeType() != Node.ELEMENT_NODE){
								continue;
							}
							Element childElement = (Element)childList.item(j);
							String nodename = childElement.getTagName() ;
							//将返回的结果装载到json对象中
							if("JSLSH".equals(nodename)){
								// Stores the value of the first child node, so <JSLSH>123</JSLSH>
								// gives "JSLSH":"123". An empty JSLSH has no child and throws; the
								// exception is caught below and the method returns the keys
								// gathered so far.
								json.put(nodename, childElement.getChildNodes().item(0).getNodeValue());
							}
							if("BALANCE".equals(nodename)){
								//BALANCE下的第一个子元素
								NodeList balanceList = childElement.getElementsByTagName("*").item(0).getChildNodes();
								for(int x=0;x<balanceList.getLength();x++){
									if(balanceList.item(x).getNodeType() != Node.ELEMENT_NODE){
										continue;
									}
									Element balanceElement = (Element)balanceList.item(x);
									json.put(balanceElement.getAttribute("name"), balanceElement.getChildNodes().item(0).getNodeValue());
								}
								
							}
						}
					}
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return json;
    }
}
