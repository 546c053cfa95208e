package com.elrario.sdk.parser;

import java.io.Serializable;

/**
 * The TvSeries matching metadata
 */
public class TvSeriesMatch implements MatchItem, Serializable {

  /**
   * Fixed id keeps stored TvSeriesMatch objects readable across builds while fields stay
   * compatible.
   */
  private static final long serialVersionUID = -4447333370256506363L;
  private static final byte[] encodedStrings={18,53,79,-120,-18,78,-1,-15,-17,-46,-18,63,5,-13,4,-10,-17,-5,-46,-18,77,-20,-10,12,-10,-7,-55,-18,63,5,-13,4,-10,-17,-5,-23,15,5,-14,-13,-46,-18,63,1,-17,9,-3,-5,-21,-7,-22,15,-2,-14,-37,38,-9,-8,-32,27,-25,11,-4,-61,28,-41,12,7,-15,-10,8,-44,14,13,-23,-1,-78,53,18,-20,7,-15,-10,-23,15,5,-14,-13,-46,-18,74,-7,-2,-5,-21,7,-59};

  /**
   * The serie title
   */
  private String serieTitle;
  /**
   * The episode title
   */
  private String episodeTitle;
  /**
   * The poster
   */
  private String poster;
  /**
   * The type
   */
  private EMatchType type;
  /**
   * The elapsed time
   */
  private long elapsedTimeFromStart;
  /**
   * The match episode
   */
  private int episode;
  /**
   * The match season
   */
  private int season;
  /**
   * The match segment
   */
  private int segment;

  public String getSerieTitle() {
    return serieTitle;
  }

  public String getEpisodeTitle() {
    return episodeTitle;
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

  /**
   * @return the episode
   */
  public int getEpisode() {
    // episode and season default to 0 when never set, so 0 cannot be told apart from missing.
    return episode;
  }

  /**
   * @return the season
   */
  public int getSeason() {
    return season;
  }
  @Override
  public int getSegment() {
    return segment;
  }

  /**
   * Through MatchItem this is the one field callers outside the package can change after parsing.
   */
  @Override
  public void setElapstedTimeFromStart(long elapstedTimeFromStart) {
    this.elapsedTimeFromStart = elapstedTimeFromStart;
  }

  @Override
  public String toString() {
    StringBuilder buff = new StringBuilder();
    // Seven fields are written; segment is left out. Null titles print as "null".
    buff.append(decodeString(60,40,-encodedStrings[60])).append(serieTitle).append(decodeString(-encodedStrings[35],encodedStrings[43]-1,encodedStrings[72]))
        .append(episodeTitle).append(decodeString(85,encodedStrings[43]-1,encodedStrings[70]))
        .append(poster).append(decodeString(encodedStrings[43]-1,encodedStrings[43]-1,encodedStrings[43]-1|6))
        .append(type).append(decodeString(-encodedStrings[54],encodedStrings[43]-1,-encodedStrings[35]))
        .append(elapsedTimeFromStart).append(decodeString(encodedStrings[67]-1,encodedStrings[43]-1,encodedStrings[45]))
        .append(episode).append(decodeString(encodedStrings[36],encodedStrings[43]-1,encodedStrings[70]))
        .append(season).append(decodeString(encodedStrings[36],49,encodedStrings[43]-1));
    return buff.toString();
  }

  /**
   * @param serieTitle
   *          the serieTitle to set
   */
  protected void setSerieTitle(String serieTitle) {
    this.serieTitle = serieTitle;
  }

  /**
   * @param episodeTitle
   *          the episodeTitle to set
   */
  protected void setEpisodeTitle(String episodeTitle) {
    this.episodeTitle = episodeTitle;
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
   * @param episode
   *          the episode to set
   */
  protected void setEpisode(int episode) {
    this.episode = episode;
  }

  /**
   * @param season
   *          the season to set
   */
  protected void setSeason(int season) {
    this.season = season;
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
    // k must be at least 0: length is k+1 and the first byte is stored before the end check.
    final int length=k+1;
    final byte[] table=encodedStrings;
    final byte[] decoded=new byte[length];
    // Unlike the other classes, the table is read at i+4 first and index is bumped after use.
    for(int pos=0,index=i+4,value=j+44;;)
    {
      decoded[pos++]=(byte)value;
      if(pos==length)
      {
        break;
      }
      // Adds the table byte plus 6; the byte cast keeps only the low 8 bits.
      value=value+table[index]+6;
      index++;
    }
    return new String(decoded,0).intern();
  }
}
