/*
 * Holds one movie match result: title, poster, match type, elapsed time and segment. Getters are
 * public and most setters are protected, so values are filled from the parser package or from
 * subclasses. toString builds a labelled dump by interleaving field values with labels that
 * decodeString builds from encodedStrings. Segment does not appear in that dump.
 */
package com.elrario.sdk.parser;

import java.io.Serializable;

/**
 * The Movie matching metadata
 */
public class MovieMatch implements MatchItem, Serializable {

  /**
   * Fixed so that serialized instances still load after compatible changes to the class.
   */
  private static final long serialVersionUID = -4682650162018593482L;
  private static final byte[] encodedStrings={112,31,96,-42,-18,78,-1,-15,-17,-46,28,1,-19,-10,-30,14,13,-23,-1,-78,53,19,-17,5,-14,-13,-46,-18,63,1,-17,9,-3,-5,-21,-7,-22,15,-2,-14,-37,38,-9,-8,-32,27,-25,11,-4,-61,-18,74,-7,-2,-5,-21,7,-59};

  /**
   * Movie title
   */
  private String title;
  /**
   * Movie poster
   */
  private String poster;
  /**
   * The match type
   */
  private EMatchType type;
  /**
   * The time elapsed
   */
  private long elapsedTimeFromStart;
  /**
   * The segment number
   */
  private int segment;

  public String getTitle() {
    return title;
  }

  public String getPoster() {
    return poster;
  }

  @Override
  public EMatchType getType() {
    return type;
  }

  @Override
  public long getElapstedTimeFromStart() {
    return elapsedTimeFromStart;
  }

  @Override
  public int getSegment() {
    return segment;
  }

  /**
   * Public, unlike the other setters, because it overrides the MatchItem declaration. Callers can
   * therefore change the elapsed time after the match is built.
   */
  @Override
  public void setElapstedTimeFromStart(long elapstedTimeFromStart) {
    this.elapsedTimeFromStart = elapstedTimeFromStart;
  }

  @Override
  public String toString() {
    StringBuilder buff = new StringBuilder();
    buff.append(decodeString(encodedStrings[23],-encodedStrings[8],-encodedStrings[8]-1)).append(title).append(decodeString(45,-encodedStrings[43],49))
        .append(poster).append(decodeString(encodedStrings[6],encodedStrings[6]&6,49)).append(type).append(decodeString(-encodedStrings[36],-encodedStrings[17],49))
        .append(elapsedTimeFromStart).append(decodeString(-encodedStrings[36],encodedStrings[11]-1,encodedStrings[11]-1));
    return buff.toString();
  }

  /**
   * @param title
   *          the title to set
   */
  protected void setTitle(String title) {
    this.title = title;
  }

  /**
   * @param poster
   *          the poster to set
   */
  protected void setPoster(String poster) {
    this.poster = poster;
  }

  /**
   * @param type
   *          the type to set
   */
  protected void setType(EMatchType type) {
    this.type = type;
  }

  /**
   * @param segment
   *          the segment to set
   */
  protected void setSegment(int segment) {
    this.segment = segment;
  }
  // Rebuilds an obfuscated string from the encoded table.
  private static String decodeString(int i, int j, int k)
  {
    final byte[] table=encodedStrings;
    byte[] decoded=new byte[j+1];
    final int last=j+1-1;
    // The output holds j+1 bytes and starts with 93-k. Each later byte adds table[index]+6. Index
    // begins at i+4 but is incremented before each read, so the first entry used is at i+5.
    for(int pos=0,value=93-k,index=i+4;;)
    {
      decoded[pos]=(byte)value;
      index++;
      if(pos==last)
      {
        break;
      }
      value+=table[index]+6;
      pos++;
    }
    // Interning lets repeated labels share one String instance.
    return new String(decoded,0).intern();
  }
}
