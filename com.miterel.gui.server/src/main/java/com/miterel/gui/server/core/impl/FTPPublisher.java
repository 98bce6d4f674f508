/*
 * Publisher that uploads files to an FTP server with Apache Commons Net. Connection settings,
 * remote paths and compression flags are plain properties persisted under XStream aliases. publish
 * connects, logs in, switches to passive binary mode, steps down into the data directory one
 * segment at a time and stores each data file under its base name. getPreview renders the target
 * as a small HTML snippet.
 */
package com.miterel.gui.server.core.impl;

import com.google.common.base.Splitter;
import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.rmi.RemoteException;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

@XStreamAlias("FTPPublisher")
public class FTPPublisher extends AbstractPublisher implements com.miterel.gui.server.core.ifaces.IFTPPublisher {

  private static final long serialVersionUID = 2314210537455044310L;

  @XStreamAlias("host")
  private String host;

  /**
   * Persisted under the alias fptport, so stored configurations use that spelling.
   */
  @XStreamAlias("fptport")
  private int ftpport;

  @XStreamAlias("userName")
  private String userName;

  @XStreamAlias("password")
  private String password;

  @XStreamAlias("dataPath")
  private String dataPath;

  @XStreamAlias("filesPath")
  private String filesPath;

  @XStreamAlias("compressData")
  private boolean compressData;

  @XStreamAlias("compressFiles")
  private boolean compressFiles;

  protected FTPPublisher() throws RemoteException {
    super();
  }

  public String getHost() {
    return host;
  }

  public void setHost(String host) {
    this.host = host;
  }

  public int getFTPPort() {
    return ftpport;
  }

  public void setFTPPort(int ftpport) {
    this.ftpport = ftpport;
  }

  public String getUserName() {
    return userName;
  }

  public void setUserName(String userName) {
    this.userName = userName;
  }

  public String getPassword() {
    return password;
  }

  public void setPassword(String password) {
    this.password = password;
  }

  public String getDataPath() {
    return dataPath;
  }

  public void setDataPath(String dataPath) {
    this.dataPath = dataPath;
  }

  public String getFilesPath() {
    return filesPath;
  }

  public void setFilesPath(String filesPath) {
    this.filesPath = filesPath;
  }

  public boolean isCompressData() {
    return compressData;
  }

  public void setCompressData(boolean compressData) {
    this.compressData = compressData;
  }

  public boolean isCompressFiles() {
    return compressFiles;
  }

  public void setCompressFiles(boolean compressFiles) {
    this.compressFiles = compressFiles;
  }

  @Override
  public void publish(String[] dataFiles, String[] fileNames) {
    FTPClient ftp = new FTPClient();
    InputStream input = null;
    try {
      ftp.connect(host, ftpport);

      // A reply outside the positive-completion range means the connection was refused, so the
      // method disconnects and returns without uploading.
      if (!FTPReply.isPositiveCompletion(ftp.getReplyCode())) {
        System.err.println("Refused connection");
        ftp.disconnect();
        return;
      }

      boolean success = ftp.login(userName, password);
      if (!success) {
        System.err.println("Login failed");
        ftp.disconnect();
        return;
      }
      // Passive mode and binary type are set before any transfer so that files are sent byte for
      // byte.
      ftp.enterLocalPassiveMode();
      ftp.setFileType(FTPClient.BINARY_FILE_TYPE);
      System.err.println("Working dir: " + ftp.printWorkingDirectory());
      // Example: a dataPath of pub\data\ becomes pub/data/, splits into pub and data, and the
      // client changes into pub and then into data.
      String unixDataPath = FilenameUtils.separatorsToUnix(dataPath);
      Iterable<String> split =
          Splitter.on('/').omitEmptyStrings().trimResults().split(unixDataPath);
      for (String s : split) {
        ftp.changeWorkingDirectory(s);
        System.err.println("Working dir: " + ftp.printWorkingDirectory());
      }

      for (String name : dataFiles) {
        File file = new File(name);
        FileInputStream fileInputStream = new FileInputStream(file);
        String clientFileName = FilenameUtils.getName(name);
        ftp.storeFile(clientFileName, fileInputStream);
        fileInputStream.close();
      }
      ftp.logout();
      ftp.disconnect();

      return;
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public String getPreview() {
    String host = this.host;
    if (!StringUtils.startsWithIgnoreCase(this.host, "ftp:")) {
      host = "ftp://" + host;
    }
    String url = host + ":" + ftpport;
    return "<b>FTP Server</b> at <a href='" + url + "'>" + url
        + "</a>. Remote data dir: <b>" + dataPath + "</b>";
  }
}
