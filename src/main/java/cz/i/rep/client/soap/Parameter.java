/*
 * Holds one SOAP call argument as a public, mutable name, XML type and value triple; the
 * constructor only stores them and checks nothing.
 */
package cz.i.rep.client.soap;

import javax.xml.namespace.QName;

/**
 * Jeden parametr SOAP volani: jmeno, XML typ a hodnota (viz SOAPDataProvider.makeSOAPCall).
 */
public class Parameter {
	public String name;
	public QName type;
	public Object value;

	public Parameter(String name, QName type, Object value) {
		this.name = name;
		this.type = type;
		this.value = value;
	}
}
