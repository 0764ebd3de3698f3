/*
 * Public-field record of a certification authority: names, service URLs, certificate and CRL
 * bytes.
 */
package cz.i.rep.common;

public class CA {

	public Integer id;

	public String name;

	public String distinguishedName;

	public String urlHttp;

	public String urlLdap;

	public String urlOcsp;

	public byte[] certificates;

	public byte[] crl;

}
