package com.elrario.sdk.parser;

import java.io.Serializable;

/**
 * The Music matching metadata
 */
public class MusicMatch implements MatchItem, Serializable {

  /**
   * Fixed id keeps stored MusicMatch objects readable across builds while fields stay compatible.
   */
  private static final long serialVersionUID = -1984680338340703037L;
  private static final byte[] encodedStrings={96,34,-37,-61,20,-69,0,10,18,14,23,-29,17,19,48,20,-76,3,17,19,48,20,-57,-3,18,-11,16,33,-5,2,-4,62,20,-57,-3,18,-11,16,56,20,-57,-9,6,19,-2,7,63,20,-78,25,-5,7,18,2,9,57,20,-61,1,19,-7,5,7,23,9,24,-13,4,16,39,-36,11,10,34,-25,27,-9,6,63,20,-81,28,12,-9,61,20,-72,9,4,7,23,-5,61,-32,10,18,14,30,-12,-11,25,3,80,-51,-17,19,-3,16,15,48};

  /**
   * The Title
   */
  private String title;
  /**
   * The Artist
   */
  private String artist;
  /**
   * The Year
   */
  private String year;
  /**
   * The Version
   */
  private String version;
  /**
   * The AlbumTags
   */
  private String albumTags;
  /**
   * The Album
   */
  private String album;
  /**
   * The MusicType
   */
  private String musicType;
  /**
   * The Poster
   */
  private String poster;
  /**
   * The Type
   */
  private EMatchType type;
  /**
   * The elapsed Time
   */
  private long elapsedTimeFromStart;
  /**
   * The Segment
   */
  private int segment;

  public String getTitle() {
    return title;
  }

  public String getArtist() {
    return artist;
  }

  /**
   * year is kept as the parsed string; nothing checks it is numeric.
   */
  public String getYear() {
    return year;
  }

  public String getVersion() {
    return version;
  }

  public String getAlbumTags() {
    return albumTags;
  }

  public String getAlbum() {
    return album;
  }

  public String getMusicType() {
    return musicType;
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
   * Through MatchItem this is the one field callers outside the package can change after parsing.
   */
  @Override
  public void setElapstedTimeFromStart(long elapstedTimeFromStart) {
    this.elapsedTimeFromStart = elapstedTimeFromStart;
  }

  @Override
  public String toString() {
    StringBuilder buff = new StringBuilder();
    // Ten fields are written; segment is left out. A null field prints as "null".
    buff.append(decodeString(encodedStrings[27],encodedStrings[6],encodedStrings[42])).append(title)
        .append(decodeString(encodedStrings[6],encodedStrings[6]|54,encodedStrings[108])).append(artist)
        .append(decodeString(encodedStrings[6],encodedStrings[9],encodedStrings[12])).append(year)
        .append(decodeString(encodedStrings[6],encodedStrings[6]|46,encodedStrings[9])).append(version)
        .append(decodeString(encodedStrings[6],-encodedStrings[86],encodedStrings[82])).append(albumTags)
        .append(decodeString(encodedStrings[6],encodedStrings[84],encodedStrings[26])).append(album)
        .append(decodeString(encodedStrings[6],encodedStrings[6]|89,encodedStrings[82])).append(musicType)
        .append(decodeString(encodedStrings[6],encodedStrings[6]|8,encodedStrings[108])).append(poster)
        .append(decodeString(encodedStrings[6],-encodedStrings[48],encodedStrings[12])).append(type)
        .append(decodeString(encodedStrings[6],-encodedStrings[2],encodedStrings[6])).append(elapsedTimeFromStart)
        .append(decodeString(encodedStrings[14]+1,encodedStrings[84],encodedStrings[10]));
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
   * @param artist
   *          the artist to set
   */
  protected void setArtist(String artist) {
    this.artist = artist;
  }

  /**
   * @param year
   *          the year to set
   */
  protected void setYear(String year) {
    this.year = year;
  }

  /**
   * @param version
   *          the version to set
   */
  protected void setVersion(String version) {
    this.version = version;
  }

  /**
   * @param albumTags
   *          the albumTags to set
   */
  protected void setAlbumTags(String albumTags) {
    this.albumTags = albumTags;
  }

  /**
   * @param album
   *          the album to set
   */
  protected void setAlbum(String album) {
    this.album = album;
  }

  /**
   * @param musicType
   *          the musicType to set
   */
  protected void setMusicType(String musicType) {
    this.musicType = musicType;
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
    // k may be at most 23, since length 24-k must be at least 1 before the first write.
    final int length=24-k;
    final byte[] table=encodedStrings;
    byte[] decoded=new byte[length];
    final int last=length-1;
    int pos=-1;
    // pos starts at -1 so the pre-increment stores the first byte at 0; index is bumped before
    // use, so reading starts at 93-j.
    for(int index=92-j,value=i+44;;)
    {
      decoded[++pos]=(byte)value;
      if(pos==last)
      {
        break;
      }
      index++;
      // Unlike the other classes, the table byte is subtracted here, then 8 is added.
      value=value-table[index]+8;
    }
    return new String(decoded,0).intern();
  }
}
