/*
 * Turns an XML string into an object of the given JAXB-bound class, reading it through a StAX
 * reader with DTD support and external-entity support switched off.
 */
package com.norvevo.passport.common;

import java.io.StringReader;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public class JaxbUtil {

	public static <T> T xmlToBean(String xmlStr, Class<T> clazz)
			throws JAXBException {

		// A new JAXBContext is built on every call.
		JAXBContext context = JAXBContext.newInstance(clazz);
		Unmarshaller unmarshaller = context.createUnmarshaller();

		//禁用DTD与外部实体解析
		XMLInputFactory factory = XMLInputFactory.newFactory();
		factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
		factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
		XMLStreamReader reader;
		try {
			reader = factory.createXMLStreamReader(new StringReader(xmlStr));
		} catch (XMLStreamException e) {
			// Stream-creation errors are wrapped so that callers handle only JAXBException.
			throw new JAXBException(e);
		}

		return (T) unmarshaller.unmarshal(reader);
	}

}
