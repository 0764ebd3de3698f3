/*
 * Holds the client's configuration as one shared instance: folder paths under the rep.root system
 * property, a string map of named settings kept in the rp_tRepClient database table, and the
 * look-and-feel theme stored in rep.properties. initDatabase reads the connection settings and
 * checks that the tables exist. loadDBProperties then fills the map and adds defaults for any
 * missing keys, and saveDBProperties writes the map back. The typed getters and setters only read
 * and change the in-memory map, so changes persist only after a save, and most getters fail until
 * a load has run. initProxyServer and initSSLLayer copy the loaded settings into JVM system
 * properties and into the key store used for SSL.
 */
package cz.i.rep.client;

import cz.i.rep.client.dbs.DBConnection;
import cz.i.rep.client.dbs.DBException;
import cz.i.rep.client.dbs.DBReader;
import cz.i.rep.client.dbs.DBStatement;
import cz.i.rep.client.dbs.DBStatementFactory;
import cz.i.rep.client.gui.CertifInfo;
import cz.i.rep.client.gui.GuiUtils;
import cz.i.rep.client.gui.TimeFormat;
import cz.i.rep.client.soap.SOAPDataProvider;
import cz.i.rep.common.CADirCln;
import cz.i.rep.common.UsrCln;
import cz.i.rep.cryptoII.PKCS12;
import cz.i.rep.cryptoII.REPDBKeyStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyStore;
import java.sql.Date;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

public class REPClient
{
  /**
   * Created lazily by getInstance and shared by all callers.
   */
  private static REPClient repClient = null; 

  /**
   * Feeds both the version sent to the server and the display text: 2510 / 1000.0 gives 2.51, so
   * appVersion becomes "Enterprise verze 2.51".
   */
  static int versionNumber = 2510;
  /**
   * Boxed copy passed to SOAPDataProvider.checkClientVersion.
   */
  static final Integer clientVersion = new Integer(versionNumber);  
  String version;
  String serialNumber = "00-00-00-00-01";
  String appVersion = "Enterprise verze " + String.valueOf(versionNumber/1000.0); 
  
  /**
   * These paths are built when the instance is created, so rep.root has to be set before the first
   * getInstance call; otherwise concat on the null property value throws NullPointerException.
   */
  private File temporaryFolder = new File (System.getProperty("rep.root").concat("/tmp/"));
  private File configFolder = new File (System.getProperty("rep.root").concat("/config/"));
  /**
   * Static, because initDatabase, getLFTheme and setLFTheme all read it; it holds the database
   * url, user, password and theme keys.
   */
  public static File repPropsFile = new File (System.getProperty("rep.root").concat("/rep.properties"));
  private File dbFolder = new File (System.getProperty("rep.root").concat("/db/"));
  /**
   * When it is non-null, initDatabase takes its connection settings from here instead of reading
   * repPropsFile.
   */
  public static Properties repPropsDB = null;
  /**
   * Key given to AccessManager both when the proxy password setters encrypt and when the matching
   * getters decrypt.
   */
  String SECRET_PASSW = "SECRET_PASSW_PLACEHOLDER";

  private ArrayList certifClientArr = null;

  /**
   * Setting name to string value; every typed getter and setter goes through this map, and the
   * load and save methods sync it with rp_tRepClient.
   */
  private final Hashtable clientProperties = new Hashtable();
  /**
   * Cache for getLFTheme; null means rep.properties has not been read yet.
   */
  private String lfTheme = null;

  public long requestTime()
  {
    return 0;
  }

  public String getREPAddress()
  {
  	// Relies on REP_ADDRESS being present; initDefaultProperties guarantees that after
  	// loadDBProperties, otherwise concat on null throws.
  	return getDBProperty("REP_ADDRESS").concat(getREPAddressTail());
  }
  
  
  /**
   * Joins the short date string, the current time in milliseconds and this client's REP address
   * with dots, for example "<date>.1000.<address>" when the clock reads 1000 ms.
   */
  public String createParcelUniqueRepId()
  {
  	String repId = null;
  
  	Date today = new Date(System.currentTimeMillis());
		repId = TimeFormat.getDateStringShort(today);
		
		repId = repId.concat(".");
		repId = repId.concat(Long.toString((new java.util.Date()).getTime()));
		repId = repId.concat(".");
		repId = repId.concat(getREPAddress());
  	
  	return repId;
  }
  
	public boolean verifyVersion()
  {
    return false;
  }

  public void requestNewVersion()
  {
  }

  public File getTemporaryFolder()
  {
    return temporaryFolder;
  }

  public File getConfigFolder()
  {
    return configFolder;
  }

  public File getDBFolder()
  {
    return dbFolder;
  }

  public String getProxyServerAddress()
  {
    return getDBProperty("PROXY_ADDRESS");
  }
  
  public String getProxyServerUser()
  {
    String proxyUser = getDBProperty("PROXY_SSL_USER" );
    
    // An empty user means no proxy authentication; returning null is what makes initProxyServer
    // skip the auth property.
    if(proxyUser.length() == 0) proxyUser = null; 
    
    return proxyUser; 
  }

  public String getProxyServerPassword()
  {
    try {
      String passw=getDBProperty("PROXY_SSL_PASSW");
      // Empty passwords are stored unencrypted by setProxyServerPassword, so they come back as-is;
      // anything else is decrypted, and if decryption throws, the stack trace is printed and null
      // is returned.
      if(passw.equals("")) return passw;
      
      return AccessManager.getDecryptedPassPhrase(SECRET_PASSW, passw);
    } 
    catch (Exception ex) { ex.printStackTrace(); } 
    
    return null;
  }

  public String getProxyServerUserHTTP()
  {
    String proxyUser = getDBProperty("PROXY_SSL_USER_HTTP" );
    
    if(proxyUser.length() == 0) proxyUser = null; 
    
    return proxyUser; 
  }

  public String getProxyServerPasswordHTTP()
  {
    try {
      String passw=getDBProperty("PROXY_SSL_PASSW_HTTP");
      if(passw.equals("")) return passw;
      
      return AccessManager.getDecryptedPassPhrase(SECRET_PASSW, passw);
    } 
    catch (Exception ex) { ex.printStackTrace(); } 
    
    return null;
  }
  

  public String getProxyServerPort()
  {
    return getDBProperty("PROXY_PORT");
  }

  public boolean getUseProxyServer()
  {
    // Any value except exactly "0" enables the proxy, including an empty string; the loaded
    // default is "0".
    return !getDBProperty("USE_PROXY").equals("0");
  }

  public String getProxyServerAddressHTTP()
  {
    return getDBProperty("PROXY_ADDRESS_HTTP");
  }
  
  
  public String getProxyServerPortHTTP()
  {
    return getDBProperty("PROXY_PORT_HTTP");
  }

  
  public boolean getUseProxyServerHTTP()
  {
    return !getDBProperty("USE_PROXY_HTTP").equals("0");
  }

  public String getProxyExceptionServerList()
  {
    return getDBProperty("PROXY_EXCEPTION_SERVER_LIST");
  }


  public String getREPServerAddress()
  {
    return getDBProperty("CENTER_ADDRESS");
  }

  public String getREPServerPort()
  {
    return getDBProperty("CENTER_PORT");
  }

  public String getSystemParcelViewType()
  {
    return getDBProperty("SYSTEM_PARCELS_VIEW_TYPE");
  }

  public String getUpdateCenterInterval()
  {
    return getDBProperty("UPDATE_CENTER_INTERVAL");
  }

  public String getRemoveLockTime()
  {
    return getDBProperty("REMOVE_LOCK_TIME");
  }

  public boolean getApproveDeliveryReceipt()
  {
    // Unlike the proxy flags, only exactly "1" counts as true here.
    return getDBProperty("APPROVE_DELIVERY_RECEIPT").equals("1");
  }

  public void setProxyServerAddress(String proxyAddress)
  {
    setDBProperty("PROXY_ADDRESS", proxyAddress);
  }

  public void setProxyServerAddressHTTP(String proxyAddress)
  {
    setDBProperty("PROXY_ADDRESS_HTTP", proxyAddress);
  }
  
  public void setSystemParcelViewType(String type)
  {
    setDBProperty("SYSTEM_PARCELS_VIEW_TYPE", type);
  }

  public void setUpdateCenterInterval(int interval)
  {
    setDBProperty("UPDATE_CENTER_INTERVAL", String.valueOf(interval));
  }


  public void setRemoveLockTime(int time)
  {
    setDBProperty("REMOVE_LOCK_TIME", String.valueOf(time));
  }

  public void setApproveDeliveryReceipt(boolean approveDeliveryReceipt)
  {
    if (approveDeliveryReceipt)
	  {
    	setDBProperty("APPROVE_DELIVERY_RECEIPT", "1");
    }
    else
    {
    	setDBProperty("APPROVE_DELIVERY_RECEIPT", "0");
    }
  }



  /**
   * Copies the stored proxy settings into JVM system properties, handling the HTTPS and HTTP
   * proxies independently. When a proxy is switched off, its properties are removed, so an earlier
   * call in the same JVM no longer applies.
   */
  public final void initProxyServer() throws Exception
  {
    String proxyUser = null;
    String proxyPassw = null;
    
    // Stored lists are separated by ';' and are converted to '|', so "a.local;b.local" becomes
    // "a.local|b.local"; the same list is set for both protocols.
    System.setProperty("http.nonProxyHosts",getProxyExceptionServerList().replace( ';', '|' ));
    System.setProperty("https.nonProxyHosts", getProxyExceptionServerList().replace( ';', '|' ));

    if(getUseProxyServer()==true) {
      System.setProperty("https.proxyHost", getProxyServerAddress());
      System.setProperty("https.proxyPort", getProxyServerPort());

      proxyUser = getProxyServerUser(); 
      proxyPassw = getProxyServerPassword(); 

      // The auth property holds Base64 of "user:password" and is set only when a user name is
      // stored.
      if(proxyUser != null)
        System.setProperty("https.proxy.auth", encodeProxyServerAuth(proxyUser, proxyPassw));
    } else 
    {
      System.getProperties().remove("https.proxyHost");
      System.getProperties().remove("https.proxyPort");
      System.getProperties().remove("https.proxy.auth");
    }

    if(getUseProxyServerHTTP()==true) 
    {
      System.setProperty("http.proxyHost", getProxyServerAddressHTTP());
      System.setProperty("http.proxyPort", getProxyServerPortHTTP());

      proxyUser = getProxyServerUserHTTP(); 
      proxyPassw = getProxyServerPasswordHTTP(); 

      if(proxyUser != null)
        System.setProperty("http.proxy.auth", encodeProxyServerAuth(proxyUser, proxyPassw));
    } else 
    {
      System.getProperties().remove("http.proxyHost");
      System.getProperties().remove("http.proxyPort");
      System.getProperties().remove("http.proxy.auth");
    }
    
  }

  public void setProxyServerPort(String proxyPort)
  {
    setDBProperty("PROXY_PORT", proxyPort);
  }

  public void setProxyServerPortHTTP(String proxyPort)
  {
    setDBProperty("PROXY_PORT_HTTP", proxyPort);
  }
  
  
  public void setREPServerAddress(String repServerAddress)
  {
    setDBProperty("CENTER_ADDRESS", repServerAddress);
  }

  public void setProxyExceptionServerList(String serverList)
  {
    setDBProperty("PROXY_EXCEPTION_SERVER_LIST", serverList);
  }

  public void setREPServerPort(String repServerPort)
  {
    setDBProperty("CENTER_PORT", repServerPort);
  }

  public void setUseProxyServer(boolean bUseProxy)
  {
    if (bUseProxy)
	  {
    	setDBProperty("USE_PROXY", "1");
    }
    else
    {
    	setDBProperty("USE_PROXY", "0");
    }
  }

  public void setUseProxyServerHTTP(boolean bUseProxy)
  {
    if (bUseProxy)
	  {
    	setDBProperty("USE_PROXY_HTTP", "1");
    }
    else
    {
    	setDBProperty("USE_PROXY_HTTP", "0");
    }
  }

  public void setShownParcelsFilter(String shownParcelsFilter)
  {
    setDBProperty("SHOWN_PARCELS_FILTER", shownParcelsFilter);
  }


  public void setSaveAttachFolder(String saveAttachFolder)
  {
    setDBProperty("SAVE_ATTACH_FOLDER", saveAttachFolder);
  }

  public String getSaveAttachFolder()
  {
    return (String)clientProperties.get("SAVE_ATTACH_FOLDER");
  }

  /**
   * Sets the static connection parameters and statement dialect that the argument-free
   * DBConnection and DBStatementFactory.makeInstance calls in the load and save methods rely on,
   * so it has to run before them.
   */
  public void initDatabase()
    throws DBException
  {
    Properties repProps = new Properties();

    if ( REPClient.repPropsDB != null )
      repProps = REPClient.repPropsDB;
    else 
    {
      try
      {
        // Without a readable rep.properties the client shows an error dialog and exits with status
        // 0.
        repProps.load(new FileInputStream(REPClient.repPropsFile));
      } 
      catch ( IOException ex )
      {
        ex.printStackTrace();
        GuiUtils.error(null, ex, GuiUtils.getString("TX_REPCLN_NOREPPROPS"));
        System.exit(0);
      }
    }
    
    String connUrlStr = ( String ) repProps.get( "url" );
    String userNameStr = ( String ) repProps.get( "user" );
    String passwordNameStr = ( String ) repProps.get( "password" );
    // The database type is derived from the URL; it selects the driver class and is given to the
    // factory before makeInstance creates the statement.
    int dbType = DBConnection.getDBType( connUrlStr );
    
    DBConnection conn = new DBConnection();
    DBStatementFactory.setDBType(dbType);
    DBStatement sm = DBStatementFactory.makeInstance();
    
  	try
    {
  		DBConnection.setParameters( connUrlStr, 
  														DBConnection.getDriverClassName( dbType ), 
  														userNameStr, 
  														passwordNameStr 
  													);
  		conn.grantConnection();
  	}
  	catch( DBException ex )
  	{
  		// Connection failures reach the caller unchanged; only the structure probe below ends the
  		// program.
  		throw ex;
  	}


  	try
  	{
  		// Probe query checks that the database structures exist
  		try
  		{
  			// WHERE 1=0 returns no rows, so this query can fail only when the table is missing or
  			// cannot be read; in that case a message is shown and the program exits.
  			sm.setSQL( "SELECT * FROM rp_tUsrCln WHERE 1=0" );
  			sm.executeQuery( conn );

  		}
  		catch ( Exception ex )
  		{
        GuiUtils.message(null, GuiUtils.getString("TX_REPCLN_NODBSTRUCTS"));
        System.exit(0);
  		}
    }
    finally
    {
      // Errors during cleanup are ignored so they cannot replace the probe's outcome.
      try
      {
        if ( sm != null )
          sm.close();
        
        conn.releaseConnection();
      }
      catch ( Exception ex )
      {
      }
    }

  }

  public static void message(String text)
  {
    System.out.println(text);
  }
  
  /**
   * Lazy creation; the first call also evaluates the rep.root-based field initializers.
   */
  public static final REPClient getInstance()
  {
    if (repClient == null)
        repClient = new REPClient();

    return repClient;
  }

  public void loadDBProperties() throws DBException
  {
    DBConnection conn = new DBConnection();
    DBStatement sm = DBStatementFactory.makeInstance();

    // Cleared first so a reload drops keys that are no longer in the table.
    if (!clientProperties.isEmpty())
      clientProperties.clear();

    try
    {
      conn.grantConnection();

      sm.setType(DBStatement.SELECT);
      sm.addTable("rp_tRepClient");

      sm.addColumn("repProperty");
      sm.addColumn("repValue");

      sm.executeQuery(conn);

      String prop = null;
      String val = null;

      DBReader reader = sm.getReader();
      // Column 0 is the name and column 1 the value; if a name appears in several rows, the last
      // row read wins.
      while(reader.nextRow()) {
        prop = reader.getString(0);
        val = reader.getString(1);
        clientProperties.put(prop, val);
      }

    }
    catch (Exception e)
    {
      try
      { conn.abort(); } catch (Exception ex){ };
      throw new DBException(e);
    }
    finally
    {
      try
      {
        if ( sm != null )
          sm.close();
        
        conn.releaseConnection();
      }
      catch (Exception exx)
      { }

      // Placed in finally, so defaults are filled in even when the read fails, and the getters
      // still find every default key.
      initDefaultProperties();
    }
  }

  // Fills in defaults for properties missing from the database
  private void initDefaultProperties()
  {
    // Each default is added only when the key is absent, so values read from the database always
    // take precedence.
    if(!clientProperties.containsKey("REP_ADDRESS"))
      clientProperties.put("REP_ADDRESS", GuiUtils.getString("TX_REPCLN_NOREPADDRESS"));

    if(!clientProperties.containsKey("CENTER_PORT"))
      clientProperties.put("CENTER_PORT", "443");
    
    if(!clientProperties.containsKey("CENTER_ADDRESS"))
      clientProperties.put("CENTER_ADDRESS", "https://rep2.delivery.example");

    if(!clientProperties.containsKey("PROXY_ADDRESS"))
      clientProperties.put("PROXY_ADDRESS", "");
    
    if(!clientProperties.containsKey("PROXY_PORT"))
      clientProperties.put("PROXY_PORT", "");
    
    if(!clientProperties.containsKey("USE_PROXY"))
      clientProperties.put("USE_PROXY", "0");
    
    if(!clientProperties.containsKey("PROXY_EXCEPTION_SERVER_LIST"))
      clientProperties.put("PROXY_EXCEPTION_SERVER_LIST", "");
    
    if(!clientProperties.containsKey("PROXY_ADDRESS_HTTP"))
      clientProperties.put("PROXY_ADDRESS_HTTP", "");
    
    if(!clientProperties.containsKey("PROXY_PORT_HTTP"))
      clientProperties.put("PROXY_PORT_HTTP", "");
    
    if(!clientProperties.containsKey("USE_PROXY_HTTP"))
      clientProperties.put("USE_PROXY_HTTP", "0");
    
    if(!clientProperties.containsKey("SYSTEM_PARCELS_VIEW_TYPE"))
      clientProperties.put("SYSTEM_PARCELS_VIEW_TYPE", "html");
    
    if(!clientProperties.containsKey("UPDATE_CENTER_INTERVAL"))
      clientProperties.put("UPDATE_CENTER_INTERVAL", "0");
    
    if(!clientProperties.containsKey("REMOVE_LOCK_TIME"))
      clientProperties.put("REMOVE_LOCK_TIME", "1");
    
    if(!clientProperties.containsKey("APPROVE_DELIVERY_RECEIPT"))
      clientProperties.put("APPROVE_DELIVERY_RECEIPT", "1");
    
    if(!clientProperties.containsKey("MAIL_FONT_NAME"))
      clientProperties.put("MAIL_FONT_NAME", "Arial");
    
    if(!clientProperties.containsKey("MAIL_FONT_SIZE"))
      clientProperties.put("MAIL_FONT_SIZE", "12");
    
    if(!clientProperties.containsKey("ORG_NAME"))
      clientProperties.put("ORG_NAME", "");
    
    if(!clientProperties.containsKey("ORG_IDNUM"))
      clientProperties.put("ORG_IDNUM", "");
    
    if(!clientProperties.containsKey("ORG_IDEXTNUM"))
      clientProperties.put("ORG_IDEXTNUM", "");
    
    if(!clientProperties.containsKey("ORG_UNIT"))
      clientProperties.put("ORG_UNIT", "");
    
    if(!clientProperties.containsKey("SHOWN_PARCELS_FILTER"))
      clientProperties.put("SHOWN_PARCELS_FILTER", "RLPDNZ");
    
    if(!clientProperties.containsKey("PROXY_SSL_USER"))
      clientProperties.put("PROXY_SSL_USER", "");
    
    if(!clientProperties.containsKey("PROXY_SSL_PASSW"))
      clientProperties.put("PROXY_SSL_PASSW", "");
    
    if(!clientProperties.containsKey("PROXY_SSL_USER_HTTP"))
      clientProperties.put("PROXY_SSL_USER_HTTP", "");
    
    if(!clientProperties.containsKey("PROXY_SSL_PASSW_HTTP"))
      clientProperties.put("PROXY_SSL_PASSW_HTTP", "");
    
    if(!clientProperties.containsKey("SAVE_ATTACH_FOLDER"))
      clientProperties.put("SAVE_ATTACH_FOLDER", 
                           System.getProperty("rep.root").concat(File.separator).concat(GuiUtils.getString("TX_REPCLN_ATTACHFOLDERNAME")) 
                           );
    if (!clientProperties.containsKey("UPDATE_CENTER_LOGIN"))
      clientProperties.put("UPDATE_CENTER_LOGIN", "1");
    
    final String fileSep = File.separator;
    String pkiPath = System.getProperty("rep.root"); 
    // The separator is appended only when missing, so rep.root "/opt/rep" and "/opt/rep/" both
    // give "/opt/rep/PKI/cert"; the three certificate-request paths share this default.
    if (! pkiPath.endsWith(fileSep))
      pkiPath = pkiPath.concat(fileSep);
    pkiPath = pkiPath.concat("PKI").concat(fileSep).concat("cert");
    if(! clientProperties.containsKey("CERT_REQ_AUTH_PATH"))
      clientProperties.put("CERT_REQ_AUTH_PATH", pkiPath);
    if(! clientProperties.containsKey("CERT_REQ_ENCRYPT_PATH"))
      clientProperties.put("CERT_REQ_ENCRYPT_PATH", pkiPath);
    if(! clientProperties.containsKey("CERT_REQ_SIGN_PATH"))
      clientProperties.put("CERT_REQ_SIGN_PATH", pkiPath);
    if (! clientProperties.containsKey("SMTP_SERVER_ADDRESS"))
      clientProperties.put("SMTP_SERVER_ADDRESS", "");
  }

  /**
   * Replaces the whole table with the current map: all rows are deleted, then one row is inserted
   * per map entry, reusing a single statement object. Any failure aborts the connection and is
   * rethrown wrapped in a DBException.
   */
  public void saveDBProperties() throws DBException
  {
    DBConnection conn = new DBConnection();
    DBStatement sm = DBStatementFactory.makeInstance();

    try
    {
      conn.grantConnection();

      // No condition is added, so every existing row is removed, including keys that were dropped
      // from the map.
      sm.setType(DBStatement.DELETE);
      sm.addTable("rp_tRepClient");
      sm.executeUpdate(conn);

      // Closed before the same object is reconfigured as an INSERT.
      sm.close();

      sm.setType(DBStatement.INSERT);
      sm.addTable("rp_tRepClient");

      sm.addColumn("repProperty", "?");
      sm.addColumn("repValue", "?");

      String prop = null;
      String val = null;

      Enumeration enumeration = clientProperties.keys();
      while(enumeration.hasMoreElements()) {
        prop = (String)enumeration.nextElement();
        val = (String)clientProperties.get(prop);

        // Values are bound in column order, name then value, for each row.
        sm.addPreparedValue(prop, Types.CHAR);
        sm.addPreparedValue(val, Types.CHAR);

        sm.executeUpdate(conn);
        // Cleared after each execute so the next row binds only its own pair.
        sm.clearPreparedValues();
      }
    }
    catch (Exception e)
    {
      try
      { conn.abort(); } catch (Exception ex){ };
      throw new DBException(e);
    }
    finally
    {
      try
      {
        if ( sm != null )
          sm.close();
          
        conn.releaseConnection();
      }
      catch (Exception exx)
      { }
    }
  }

  public final void setDBProperty(String property, String value)
  {
    // Null values are ignored, because a Hashtable cannot hold them, so the old value stays; an
    // empty string is stored normally.
    if (value == null)
      return;

    clientProperties.put(property, value);
  }

  public final String getLFTheme()
  {
    // If rep.properties has no theme key, the cache stays null and the file is read again on the
    // next call.
    if (lfTheme == null)
    {
      Properties repProps = new Properties();
      try
      {
        repProps.load(new FileInputStream(repPropsFile));
        lfTheme = (String)repProps.get("theme");
      }
      catch(IOException ex)
      {
         ex.printStackTrace();
         GuiUtils.error(null, ex, GuiUtils.getString("TX_REPCLN_NOREPPROPS"));
         System.exit(0);
      }
    } 
    return lfTheme;
  }

  /**
   * Updates the cache, then reloads rep.properties and stores it again with the new theme, so the
   * file's other keys are kept.
   */
  public final void setLFTheme(String theme) throws IOException
  {
    lfTheme = theme;
    Properties repProps = new Properties();
    repProps.load(new FileInputStream(repPropsFile));
    repProps.put("theme", theme);
    repProps.store(new FileOutputStream(repPropsFile), "REPKlient property file");
  }

  public final String getDBProperty(String property)
  {
    // Returns null for an unknown key; callers that call methods on the result depend on the
    // defaults being loaded.
    return (String)clientProperties.get(property);
  }

  public final String getBuildTime()
  {
    return "Thu Apr 24 10:47:28 CEST 2003";
  }

  public final String getREPAddressTail()
  { 
    return "@rep.delivery.example";
  }

  public final File getPolicyFile_Sign()
  { 
    return new File(getConfigFolder(), "SignPolicy.xml");
  }

  public final File getPolicyFile_Encrypt()
  {
    return new File(getConfigFolder(), "EncryptPolicy.xml");
  }

  public final File getPolicyFile_Auth()
  {
    return new File(getConfigFolder(), "AuthPolicy.xml");
  }

  /**
   * Accepts only the types sign, encrypt and auth with key lengths 1024, 1536, 2048 or 4096:
   * ("sign", 2048) gives config/sign2048.xml, while ("sign", 512) gives null.
   */
  public final File getPolicyFile( final String type, final int keyLength )
  {
    if ( ( type.equals( "sign" ) || type.equals( "encrypt" ) || type.equals( "auth" ) ) &&
         ( keyLength == 1024 || keyLength == 1536 || keyLength == 2048 || keyLength == 4096  ) )
    {
      return new File( getConfigFolder(), type + String.valueOf( keyLength ) + ".xml" );
    }
    
    return null;
  }
  
  public final String getMailFontName()
  {
    return (String)clientProperties.get("MAIL_FONT_NAME");
  }

  public final int getMailFontSize()
  {
    // A non-numeric stored value throws NumberFormatException; the loaded default is "12".
    return Integer.parseInt((String)clientProperties.get("MAIL_FONT_SIZE"));
  }


  public final String getShownParcelsFilter()
  {
    return (String)clientProperties.get("SHOWN_PARCELS_FILTER");
  }

  public void setProxyServerUser(String proxyServerUser) 
  {
    try { 
      setDBProperty("PROXY_SSL_USER", proxyServerUser);
    } catch (Exception ex) 
    { ex.printStackTrace(); } 

  }

  public void setProxyServerUserHTTP(String proxyServerUser) 
  {
    try { 
      setDBProperty("PROXY_SSL_USER_HTTP", proxyServerUser);
    } catch (Exception ex) 
    { ex.printStackTrace(); } 

  }

  public void setProxyServerPassword(String proxyServerPassword) 
  {
    try { 
      String encPassw = null;

      // Empty passwords are stored unencrypted so the getter can detect them; a null argument
      // throws NullPointerException here, which is caught and printed, and the stored value is
      // left unchanged.
      if(proxyServerPassword.equals("")) 
        encPassw = proxyServerPassword;
      else 
        encPassw = AccessManager.getEncryptedPassPhrase(SECRET_PASSW, proxyServerPassword);

      setDBProperty("PROXY_SSL_PASSW", encPassw);
    } 
    catch (Exception ex) { ex.printStackTrace(); } 
  }

  public void setProxyServerPasswordHTTP(String proxyServerPassword) 
  {
    try { 
      String encPassw = null;

      if(proxyServerPassword.equals("")) 
        encPassw = proxyServerPassword;
      else 
        encPassw = AccessManager.getEncryptedPassPhrase(SECRET_PASSW, proxyServerPassword);

      setDBProperty("PROXY_SSL_PASSW_HTTP", encPassw);
    } 
    catch (Exception ex) { ex.printStackTrace(); } 
  }

  /**
   * Sets up SSL client authentication for the logged-in user. CA certificates come from CADirCln,
   * and only those whose byte arrays are longer than 100 bytes are kept. A missing logged-in user
   * throws an exception, but a missing authentication certificate only prints a message and
   * returns without setting a key store.
   */
  public final void initSSLLayer() throws Exception
  {
    System.out.println("Init SSL Layer...");
    Object[] caCerts = null;

    ArrayList caArr = CADirCln.listCA_Cert();
    // An empty CA list throws before anything else is checked.
    if(caArr.isEmpty())
      throw new Exception("No certificate for SSL found.");
    {
      int certValidCount = 0;
      CertifInfo aCertifInfo = null;

      // The first pass counts the acceptable certificates so the array can be sized exactly; the
      // second pass fills it in the same order.
      for(int i=0; i < caArr.size(); i++) {
        aCertifInfo = (CertifInfo)caArr.get(i);
        if(aCertifInfo.certBytes != null)
          if(aCertifInfo.certBytes.length > 100)
            certValidCount++;
      }

      caCerts = new Object[certValidCount];
      aCertifInfo = null;
      certValidCount = 0;

      for(int i=0; i < caArr.size(); i++) {
        aCertifInfo = (CertifInfo)caArr.get(i);
        if(aCertifInfo.certBytes != null){
          if(aCertifInfo.certBytes.length > 100){
            caCerts[certValidCount] = aCertifInfo.certBytes;
            certValidCount++;
          }
        }
      }

      UsrCln loggedUsrCln = AccessManager.getInstance().getLoggedUser();
      if(loggedUsrCln==null)
        throw new Exception("No logged user for SSL init found.");

      ClientCertif aClientCertif = CrtManager.getInstance().getClientCertif(1);
      if(aClientCertif==null) {
        System.out.println("No auth. certificate for SSL init found.");
        return;
      }

      KeyStore keystore = PKCS12.openKeystoreByBC(aClientCertif.body, loggedUsrCln.decryptedPassphrase);
      // With a default certificate ID, strategy 3 is used with that ID parsed as a decimal
      // BigInteger, which throws NumberFormatException on non-numeric text; without one, strategy
      // 2 is used with null.
      String alias = PKCS12.getAliasByStrategy(keystore, (aClientCertif.defaultCertifID == null) ? 2 : 3, (aClientCertif.defaultCertifID == null ? null : new BigInteger(aClientCertif.defaultCertifID)));

      // The PKCS#12 body, the user's decrypted passphrase and the chosen alias are passed on to
      // REPDBKeyStore.
      REPDBKeyStore.setKeystore(aClientCertif.body, loggedUsrCln.decryptedPassphrase, alias);

      System.out.println("Done.");
    }
  }

  public final String getSendMailUrl()
  {
    return getREPServerAddress().concat(":").concat(getREPServerPort()).concat("/axis/services/Axis");
  }

  public final String getFetchMailUrl()
  {
    return getREPServerAddress().concat(":").concat(getREPServerPort()).concat("/axis/services/Axis");
  }

  
  private static String encodeProxyServerAuth(String userName, String password) throws Exception
  {
    // User "a" with password "b" is encoded as the Base64 of "a:b".
    return AccessManager.getBase64Bytes(userName+":"+password); 
  }

  public final String getAppVersion()
  {
    return appVersion;
  }

  public final  String getDbCAUser()
  {
    return "sa";
  }
  
  public final  String getDbCAPassw()
  {
    return "";
  }

  public final boolean getUpdateCenterAfterLogin()
  {
    // A missing key counts as false; otherwise any value except "0" counts as true.
    if (getDBProperty("UPDATE_CENTER_LOGIN") == null)
    {
      return false;
    }
    return !getDBProperty("UPDATE_CENTER_LOGIN").equals("0");
  }

  public final void setUpdateCenterAfterLogin(boolean bUpdate)
  {
    setDBProperty("UPDATE_CENTER_LOGIN", (bUpdate ? "1" : "0"));
  }


  public final String getSMTPServerAddress()
  {
    return getDBProperty("SMTP_SERVER_ADDRESS");
  }

  public final void setSMTPServerAddress( String address )
  {
    setDBProperty("SMTP_SERVER_ADDRESS", address);
  }

  public final void emptyTempFolder()
  {
    File[] tmpFiles = getTemporaryFolder().listFiles();
    // listFiles returns null when the folder does not exist or cannot be read.
    if (tmpFiles == null)
    {
      return;
    }

    for (int i = 0; i < tmpFiles.length; i++)
    {
      // Only regular files whose names end in "tmp" are deleted, such as "x.tmp" and also "xtmp";
      // subfolders are left alone.
      if (tmpFiles[i].isFile() && tmpFiles[i].getName().endsWith("tmp"))
      {
        FileUtils.deleteFile(tmpFiles[i]);
      }
    }
  }

  public final Object[] checkClientVersion() throws Exception
  {
    // The proxy properties are applied first so the SOAP call uses the current settings; the
    // database properties must already be loaded.
    initProxyServer();
    return SOAPDataProvider.checkClientVersion( clientVersion );
  }

}
