package com.elrario.sdk.parser;

import com.elrario.sdk.parser.model.Topic;

import java.io.Serializable;
import java.util.List;

/**
 * The Tv Live matching metadata
 */
public class TvLiveMatch implements IMatchResult, Serializable {

  /**
   * Fixed id keeps stored TvLiveMatch objects readable across builds while fields stay compatible.
   */
  private static final long serialVersionUID = 465403711389369301L;
  /**
   * topics starts out null, not empty; callers must check before iterating.
   */
  private static final byte[] encodedStrings={5,-78,-119,40,-18,73,-7,-51,34,3,-36,15,-2,-14,-24,27,-11,-5,-57,-18,78,-1,-15,-17,-46,-18,73,-7,-51,34,3,-36,15,-2,-14,-24,27,-25,11,-4,-61,-18,65,-8,3,-2,-19,-46,-18,78,-11,-5,-13,-12,10,-60,-18,78,-17,5,-14,-13,-46,28,-48,23,7,-23,-30,14,13,-23,-1,-78,53,2,-1,-13,7,-6,-15,1,-53,-18,74,-4,-9,-14,5,-23,6,-42,30,-18,0,-8,-46};private static int decodeKey=18;

  /**
   * The Channel
   */
  private String channel;
  /**
   * The Title
   */
  private String title;
  /**
   * The OnAirTimeStart
   */
  private String onAirTimeStart;
  /**
   * The OnAirTimeStop
   */
  private String onAirTimeStop;
  /**
   * The ProgramImage
   */
  private String programImage;
  /**
   * The Genre
   */
  private String genre;
  /**
   * The Type
   */
  private EMatchType type;
  /**
   * The Topics
   */
  private List<Topic> topics = null;

  /**
   * @return the channel
   */
  public String getChannel() {
    return channel;
  }

  /**
   * @return the title
   */
  public String getTitle() {
    return title;
  }

  /**
   * @return the onAirTimeStart
   */
  public String getOnAirTimeStart() {
    // On-air times are stored as raw strings; no time parsing or ordering of start and stop
    // happens here.
    return onAirTimeStart;
  }

  /**
   * @return the onAirTimeStop
   */
  public String getOnAirTimeStop() {
    return onAirTimeStop;
  }

  /**
   * @return the programImage
   */
  public String getProgramImage() {
    return programImage;
  }

  /**
   * @return the genre
   */
  public String getGenre() {
    return genre;
  }

  /**
   * @return the type
   */
  @Override
  public EMatchType getType() {
    return type;
  }

  /**
   * @return the topics
   */
  public List<Topic> getTopics() {
    // Returns the held list itself, so a caller and this object share one list.
    return topics;
  }

  @Override
  public String toString() {
    StringBuilder buff = new StringBuilder();
    // topics is printed with the list's own toString, or "null" when unset.
    buff.append(decodeString(encodedStrings[3],encodedStrings[94],encodedStrings[94]|20))
        .append(channel)
        .append(decodeString(encodedStrings[94],encodedStrings[70],encodedStrings[15])).append(title)
        .append(decodeString(encodedStrings[94],-encodedStrings[39],decodeKey|40)).append(onAirTimeStart)
        .append(decodeString(encodedStrings[94],encodedStrings[0],encodedStrings[0]|74)).append(onAirTimeStop)
        .append(decodeString(encodedStrings[94],encodedStrings[90],encodedStrings[94])).append(programImage)
        .append(decodeString(encodedStrings[94],encodedStrings[70],-encodedStrings[91])).append(genre)
        .append(decodeString(encodedStrings[94],encodedStrings[69],encodedStrings[42]-1)).append(type)
        .append(decodeString(encodedStrings[94],-encodedStrings[53],encodedStrings[8]+1)).append(topics)
        .append(decodeString(49,decodeKey+2,encodedStrings[15]));
    return buff.toString();
  }

  /**
   * @param channel
   *          the channel to set
   */
  protected void setChannel(String channel) {
    this.channel = channel;
  }

  /**
   * @param title
   *          the title to set
   */
  protected void setTitle(String title) {
    this.title = title;
  }

  /**
   * @param onAirTimeStart
   *          the onAirTimeStart to set
   */
  protected void setOnAirTimeStart(String onAirTimeStart) {
    this.onAirTimeStart = onAirTimeStart;
  }

  /**
   * @param onAirTimeStop
   *          the onAirTimeStop to set
   */
  protected void setOnAirTimeStop(String onAirTimeStop) {
    this.onAirTimeStop = onAirTimeStop;
  }

  /**
   * @param programImage
   *          the programImage to set
   */
  protected void setProgramImage(String programImage) {
    this.programImage = programImage;
  }

  /**
   * @param genre
   *          the genre to set
   */
  protected void setGenre(String genre) {
    this.genre = genre;
  }

  /**
   * @param type
   *          the type to set
   */
  protected void setType(EMatchType type) {
    this.type = type;
  }

  /**
   * @param topics
   *          the topics to set
   */
  protected void setTopics(List<Topic> topics) {
    // Serializing this object throws NotSerializableException if the stored list or any Topic in
    // it is not serializable.
    this.topics = topics;
  }
  // Rebuilds an obfuscated string from the encoded table.
  private static String decodeString(int i, int j, int k)
  {
    final byte[] table=encodedStrings;
    // j may be at most 20, since length 21-j must be at least 1 before the first write.
    final int length=21-j;
    byte[] decoded=new byte[length];
    for(int pos=0,index=82-k,value=i+44;;)
    {
      decoded[pos++]=(byte)value;
      if(pos==length)
      {
        break;
      }
      // Pre-increment means the first table read is at 83-k; each step adds that byte plus 6.
      value+=table[++index]+6;
    }
    return new String(decoded,0).intern();
  }
}
