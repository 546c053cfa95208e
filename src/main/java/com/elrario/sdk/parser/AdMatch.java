package com.elrario.sdk.parser;

import java.io.Serializable;

/**
 * The Ad matching metadata
 */
public class AdMatch implements IMatchResult, Serializable {

  /**
   * Fixed id keeps stored AdMatch objects readable across builds while the field layout stays
   * compatible.
   */
  private static final long serialVersionUID = -4767286195671271759L;

  private static final byte[] encodedStrings={80,125,61,126,-18,79,-9,-12,-53,-18,78,-1,-15,-17,-46,-18,67,-14,-5,-5,-44,-18,77,-4,-25,-5,-8,13,-21,-4,2,-3,1,-66,-18,61,-8,13,-21,-4,2,-3,1,-66,-18,67,-14,-5,11,-22,-44,29,-29,14,13,-23,-1,-78,53,1,10,-23,7,-16,-45,-18,74,-7,-2,-5,-21,7,-59};private static int decodeKey=59;

  /**
   * The Brand
   */
  private String brand;
  /**
   * The Poster
   */
  private String poster;
  /**
   * The Url
   */
  private String url;
  /**
   * The Category
   */
  private String category;
  /**
   * The iabc
   */
  private String iabc;
  /**
   * The Iabsc
   */
  private String iabsc;
  /**
   * The Type
   */
  private EMatchType type;

  /**
   * @return the brand
   */
  public String getBrand() {
    // Fields never set by the parser come back null; no getter substitutes a default.
    return brand;
  }

  /**
   * @return the poster
   */
  public String getPoster() {
    return poster;
  }

  /**
   * @return the url
   */
  public String getUrl() {
    return url;
  }

  /**
   * @return the category
   */
  public String getCategory() {
    return category;
  }

  /**
   * @return the iabc
   */
  public String getIabc() {
    return iabc;
  }

  /**
   * @return the iabsc
   */
  public String getIabsc() {
    return iabsc;
  }

  /**
   * @return the type
   */
  @Override
  public EMatchType getType() {
    return type;
  }
  @Override
  public String toString() {
    StringBuilder buff = new StringBuilder();
    // Labels are decoded again on every call and then interned. A null field is printed as "null"
    // by StringBuilder, not skipped.
    buff.append(decodeString(encodedStrings[53],encodedStrings[53],-encodedStrings[23])).append(
                brand)
        .append(decodeString(encodedStrings[32]-1,-encodedStrings[26],encodedStrings[62])).append(
                poster)
        .append(decodeString(encodedStrings[2],-encodedStrings[18],encodedStrings[62])).append(url)
        .append(decodeString(31,encodedStrings[60],encodedStrings[62])).append(category).append(decodeString(-encodedStrings[20],encodedStrings[27],encodedStrings[62]))
        .append(decodeString(decodeKey&246,encodedStrings[62]-1,encodedStrings[62])).append(iabc)
        .append(decodeString(-encodedStrings[28],encodedStrings[62],encodedStrings[62])).append(iabsc)
        .append(decodeString(decodeKey-3,encodedStrings[62]-1,encodedStrings[62])).append(type)
        .append(decodeString(-encodedStrings[28],encodedStrings[32]-1,encodedStrings[32]-1));
    return buff.toString();
  }

  /**
   * @param brand
   *          the brand to set
   */
  protected void setBrand(String brand) {
    // Setters are protected, so only this package or subclasses fill the fields; other callers get
    // read-only values.
    this.brand = brand;
  }

  /**
   * @param poster
   *          the poster to set
   */
  protected void setPoster(String poster) {
    this.poster = poster;
  }

  /**
   * @param url
   *          the url to set
   */
  protected void setUrl(String url) {
    this.url = url;
  }

  /**
   * @param category
   *          the category to set
   */
  protected void setCategory(String category) {
    this.category = category;
  }

  /**
   * @param iabc
   *          the iabc to set
   */
  protected void setIabc(String iabc) {
    this.iabc = iabc;
  }

  /**
   * @param iabsc
   *          the iabsc to set
   */
  protected void setIabsc(String iabsc) {
    this.iabsc = iabsc;
  }

  /**
   * @param type
   *          the type to set
   */
  protected void setType(EMatchType type) {
    this.type = type;
  }
  // Rebuilds an obfuscated string from the encoded table.
  private static String decodeString(int i, int j, int k)
  {
    // j must be at least 0 because the first byte is stored before the end check; j of 0 yields
    // one byte.
    int length=j+1;
    // index is bumped before the first table read, so reading starts at 65-i, not 64-i.
    int index=64-i;
    final byte[] table=encodedStrings;
    final byte[] decoded=new byte[length];
    for(int pos=0,value=93-k*7;;)
    {
      index++;
      decoded[pos++]=(byte)value;
      if(pos==length)
      {
        break;
      }
      // Each step adds the table byte plus 6 to the running value; the byte cast keeps only the
      // low 8 bits.
      value=value+table[index]+6;
    }
    return new String(decoded,0).intern();
  }
}
