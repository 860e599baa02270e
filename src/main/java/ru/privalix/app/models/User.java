/*
 * Holds one user's profile and maps it to and from string-keyed maps. load() reads a raw map into
 * typed fields through the Utils getters, then derives the display name, the logo flags and the
 * icon thumbnails, keeps the map itself and, when the id equals AuthHelper's id, saves the map to
 * SettingsHelper under "userData". data() works the other way and turns selected fields back into
 * a flat String map under the same keys that load() reads. formatName() reads the name and age
 * that load() or the setters leave behind.
 */
package ru.privalix.app.models;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import ru.privalix.app.helpers.AuthHelper;
import ru.privalix.app.helpers.LanguagePages;
import ru.privalix.app.helpers.SettingsHelper;
import ru.privalix.app.helpers.utils.Convert;
import ru.privalix.app.helpers.utils.Utils;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.DefaultConstructorMarker;

public class User {
  public static final String SECTION_PERSONAL = "personal";
  public static final String SECTION_SUBSCRIPTIONS = "subscriptions";
  public static final String SECTION_VIEW = "view";
  public static final String SECTION_WALL = "wall";

  /**
   * These non-null defaults mean that data() on a fresh User still writes every key except
   * nickname, which is also skipped while empty.
   */
  private Integer id = 0;
  private String nickname = "";
  private String email = "";
  private String firstName = "";
  private String lastName = "";
  /**
   * Derived by load() only while it is still empty, so a name set earlier, by setName or by a
   * previous load, is kept.
   */
  private String name = "";
  private String age = "";
  private Integer ageMin = 0;
  private Integer ageMax = 0;
  private String countryCode = "";
  private Integer regionId = 0;
  private Integer cityId = 0;
  private String location = "";
  private Date birthDate;
  private UserType userType = new UserType();
  private UserType lookingFor = new UserType();
  private Upload icon = new Upload();

  /**
   * Set only from media.user_logo.file_url in load(); the moderation branch leaves any earlier
   * value in place.
   */
  private String userLogoUrl;
  private Boolean isLogo = false;
  private Boolean isLogoOnModeration = false;
  private Boolean youBlocked = false;
  private Boolean blocked = false;
  private Boolean isVip;

  private Double latitude = 0.0;
  private Double longitude = 0.0;

  private String onlineStatusCode = "";
  private String onlineStatusName = "";

  private Boolean activity = false;
  private Boolean highlightInSearch = false;
  private Double account = 0.0;

  /**
   * The last map given to load() or setData(), kept as the same reference.
   */
  private Map<String, ? extends Object> data;

  public static final Companion Companion = new Companion(null);

  /**
   * Writes each field only when it is non-null and converts Integer fields to text through
   * Convert.stringValue; firstName and lastName go out as "fname" and "sname". For example,
   * firstName "Ann" with lastName null gives "fname"="Ann" and no "sname" entry.
   */
  public final HashMap<String, String> data() {
    HashMap<String, String> data = new HashMap<>();
    if (id != null) {
      Intrinsics.checkNotNull(id);
      data.put("id", Convert.stringValue(id));
    }

    if (lookingFor != null) {
      Intrinsics.checkNotNull(lookingFor);
      data.put("looking_user_type", lookingFor.getCode());
    }

    if (nickname != null && nickname.length() > 0) {
      Intrinsics.checkNotNull(nickname);
      data.put("nickname", nickname);
    }

    if (firstName != null) {
      Intrinsics.checkNotNull(firstName);
      data.put("fname", firstName);
    }

    if (lastName != null) {
      Intrinsics.checkNotNull(lastName);
      data.put("sname", lastName);
    }

    if (ageMin != null) {
      Intrinsics.checkNotNull(ageMin);
      data.put("age_min", Convert.stringValue(ageMin));
    }

    if (ageMax != null) {
      Intrinsics.checkNotNull(ageMax);
      data.put("age_max", Convert.stringValue(ageMax));
    }

    if (countryCode != null) {
      Intrinsics.checkNotNull(countryCode);
      data.put("id_country", countryCode);
    }

    if (regionId != null) {
      Intrinsics.checkNotNull(regionId);
      data.put("id_region", Convert.stringValue(regionId));
    }

    if (cityId != null) {
      Intrinsics.checkNotNull(cityId);
      data.put("id_city", Convert.stringValue(cityId));
    }
    return data;
  }

  /**
   * Needs a non-null map, since checkNotNullParameter throws otherwise; it overwrites the parsed
   * fields in place and returns this so calls can be chained.
   */
  public User load(Map<String, ? extends Object> data) {
    Intrinsics.checkNotNullParameter(data, "data");

    id = Utils.INSTANCE.getIntItem(data, "id");
    String uType = Utils.getStringItem(data, "user_type");
    String uTypeStr = Utils.getStringItem(data, "user_type_str");
    userType = new UserType(uType, uTypeStr);

    String lfcode = Utils.getStringItem(data, "looking_user_type");
    String lfname = Utils.getStringItem(data, "looking_user_type_str");
    // When "looking_user_type_str" is absent the code is used as the name too, so
    // {"looking_user_type":"m"} gives UserType("m","m").
    lookingFor = (data.containsKey("looking_user_type_str"))
      ? new UserType(lfcode, lfname)
      : new UserType(lfcode, lfcode);

    String logo = Utils.getStringItem(data, "user_logo");
    String logoModeration = Utils.getStringItem(data, "user_logo_moderation");

    // A logo counts when either the live or the moderation string is non-empty, so logo "" with
    // moderation "x.jpg" sets both flags true.
    isLogo = (!Intrinsics.areEqual(logo, "") || !Intrinsics.areEqual(logoModeration, ""));
    isLogoOnModeration = (!Intrinsics.areEqual(logoModeration, "") || logoModeration.length() > 0);
    // Goes through the non-final setter rather than the field, so a subclass override of
    // setActivity also sees loaded values.
    setActivity(Utils.INSTANCE.getBooleanItem(data, "activity"));
    highlightInSearch = Utils.INSTANCE.getBooleanItem(data, "is_highlight_in_search");
    account = Utils.INSTANCE.getDoubleItem(data, "account");
    nickname = Utils.getStringItem(data, "nickname");
    email = Utils.getStringItem(data, "email");
    firstName = Utils.getStringItem(data, "fname");
    lastName = Utils.getStringItem(data, "sname");
    age = Utils.getStringItem(data, "age");
    ageMin = Utils.INSTANCE.getIntItem(data, "age_min");
    ageMax = Utils.INSTANCE.getIntItem(data, "age_max");
    location = Utils.getStringItem(data, "location");
    countryCode = Utils.getStringItem(data, "id_country");
    regionId = Utils.INSTANCE.getIntItem(data, "id_region");
    cityId = Utils.INSTANCE.getIntItem(data, "id_city");
    latitude = Utils.INSTANCE.getDoubleItem(data, "latitude");
    longitude = Utils.INSTANCE.getDoubleItem(data, "longitude");
    birthDate = Utils.INSTANCE.getDateItem(data, "birth_date");

    //online-status
    onlineStatusCode = Utils.getStringItem(data, "online-status-code");
    onlineStatusName = Utils.getStringItem(data, "online-status-name");
    youBlocked = Utils.INSTANCE.getBooleanItem(data, "you_in_blacklist");
    blocked = Utils.INSTANCE.getBooleanItem(data, "is_blocked");
    isVip = Utils.INSTANCE.getBooleanItem(data, "is_vip");

    //name: filled only while still empty, from first/last name or else the nickname
    if (name != null && name.length() == 0) {
      if ((firstName == null || firstName.length() == 0) && (lastName == null || lastName.length() == 0)) {
        name = nickname != null ? nickname.trim() : null;
      } else {
        name = (firstName + " " + lastName).toString().trim();
      }
    }

    //icon
    Map<String, ?> media = Utils.INSTANCE.getMapItem(data, "media");
    // The thumbs under user_logo win; the user_logo_moderation thumbs are read only when user_logo
    // is missing.
    if (media != null) {
      Map<String, ?> logoMap = Utils.INSTANCE.getMapItem(media, "user_logo");
      Map<String, ?> thumbs;
      if (logoMap != null) {
        thumbs = Utils.INSTANCE.getMapItem(logoMap, "thumbs");
        userLogoUrl = Utils.getStringItem(logoMap, "file_url");
      } else {
        logoMap = Utils.INSTANCE.getMapItem(media, "user_logo_moderation");
        if (logoMap != null) {
          thumbs = Utils.INSTANCE.getMapItem(logoMap, "thumbs");
        } else {
          thumbs = null;
        }
      }
      if (thumbs != null) {
        // setIcon skips empty URLs, so a size missing here keeps whatever the icon already held.
        setIcon("small", Utils.getStringItem(thumbs, "small"));
        setIcon("middle", Utils.getStringItem(thumbs, "middle"));
        setIcon("big", Utils.getStringItem(thumbs, "big"));
        setIcon("great", Utils.getStringItem(thumbs, "great"));
        setIcon("grand", Utils.getStringItem(thumbs, "grand"));
      }
    }

    // Top-level thumbs are applied after the media ones, so where both are present their non-empty
    // sizes overwrite the media entries.
    Map<String, ?> thumbs = Utils.INSTANCE.getMapItem(data, "thumbs");
    if (thumbs != null) {
      setIcon("small", Utils.getStringItem(thumbs, "small"));
      setIcon("middle", Utils.getStringItem(thumbs, "middle"));
      setIcon("big", Utils.getStringItem(thumbs, "big"));
      setIcon("great", Utils.getStringItem(thumbs, "great"));
      setIcon("grand", Utils.getStringItem(thumbs, "grand"));
    }

    // areEqual compares the two Integer ids by value and treats two nulls as equal, so only the
    // map whose id matches AuthHelper's id is persisted.
    if (Intrinsics.areEqual(AuthHelper.INSTANCE.getId(), id)) {
      SettingsHelper.INSTANCE.set("userData", data);
    }

    this.data = data;

    return this;
  }

  /**
   * An empty URL leaves the icon as it is; otherwise the URL is stored in Upload under the size
   * key, and this is returned for chaining.
   */
  public final User setIcon(String thumb, String url) {
    Intrinsics.checkNotNullParameter(thumb, "thumb");
    Intrinsics.checkNotNullParameter(url, "url");
    if (url.length() == 0) return this;
    this.icon.set(thumb, url);
    return this;
  }

  /**
   * Only a null name falls back to the "guest" text, so an empty name left by a fresh User comes
   * back as "". With name "Ann", age "30" and incAge true the result is "Ann, 30"; an empty age
   * leaves the name alone.
   */
  public final String formatName(boolean incAge) {
    if (name == null) {
      return LanguagePages.get("guest");
    }
    return (incAge && (age != null && age.length() > 0))
      ? (name + ", " + age).toString()
      : name;
  }

  public final String formatName() {
    return formatName(false);
  }

  public final Integer getId() {
    return id;
  }

  public final String getNickname() {
    return nickname;
  }

  public final String getEmail() {
    return email;
  }

  public final String getFirstName() {
    return firstName;
  }

  public final String getLastName() {
    return lastName;
  }

  public final String getName() {
    return name;
  }

  public final String getAge() {
    return age;
  }

  public final Integer getAgeMin() {
    return ageMin;
  }

  public final Integer getAgeMax() {
    return ageMax;
  }

  public final String getCountryCode() {
    return countryCode;
  }

  public final Integer getRegionId() {
    return regionId;
  }

  public final Integer getCityId() {
    return cityId;
  }

  public final String getLocation() {
    return location;
  }

  public final Date getBirthDate() {
    return birthDate;
  }

  public final UserType getUserType() {
    return userType;
  }

  public final UserType getLookingFor() {
    return lookingFor;
  }

  public final Upload getIcon() {
    return icon;
  }

  public final String getUserLogoUrl() {
    return userLogoUrl;
  }

  public final Double getLatitude() {
    return latitude;
  }

  public final Double getLongitude() {
    return longitude;
  }

  public final String getOnlineStatusCode() {
    return onlineStatusCode;
  }

  public final String getOnlineStatusName() {
    return onlineStatusName;
  }

  public Boolean getActivity() {
    return activity;
  }

  public final Boolean getHighlightInSearch() {
    return highlightInSearch;
  }

  public final Double getAccount() {
    return account;
  }

  /**
   * Returns the stored map itself under an unchecked cast, and it stays null until load or setData
   * sets it.
   */
  public final Map<String, Object> getData() {
    return (Map<String, Object>) data;
  }

  public final void setId(Integer id) {
    this.id = id;
  }

  public final void setNickname(String nickname) {
    this.nickname = nickname;
  }

  public final void setEmail(String email) {
    this.email = email;
  }

  public final void setFirstName(String firstName) {
    this.firstName = firstName;
  }

  public final void setLastName(String lastName) {
    this.lastName = lastName;
  }

  /**
   * Setting a non-empty name here keeps it through later load() calls, which derive the name only
   * while it is empty.
   */
  public final void setName(String name) {
    this.name = name;
  }

  public final void setAge(String age) {
    this.age = age;
  }

  public final void setAgeMin(Integer ageMin) {
    this.ageMin = ageMin;
  }

  public final void setAgeMax(Integer ageMax) {
    this.ageMax = ageMax;
  }

  public final void setCountryCode(String countryCode) {
    this.countryCode = countryCode;
  }

  public final void setRegionId(Integer regionId) {
    this.regionId = regionId;
  }

  public final void setCityId(Integer cityId) {
    this.cityId = cityId;
  }

  public final void setLocation(String location) {
    this.location = location;
  }

  /**
   * load() recomputes this flag from the map, so a value set here lasts only until the next load.
   */
  public final void setLogo(Boolean logo) {
    isLogo = logo;
  }

  public final void setLogoOnModeration(Boolean logoOnModeration) {
    isLogoOnModeration = logoOnModeration;
  }

  public final void setBirthDate(Date birthDate) {
    this.birthDate = birthDate;
  }

  public final void setUserLogoUrl(String userLogoUrl) {
    this.userLogoUrl = userLogoUrl;
  }

  public final void setUserType(UserType userType) {
    this.userType = userType;
  }

  public final void setLookingFor(UserType lookingFor) {
    this.lookingFor = lookingFor;
  }

  public final void setLatitude(Double latitude) {
    this.latitude = latitude;
  }

  public final void setLongitude(Double longitude) {
    this.longitude = longitude;
  }

  public final void setOnlineStatusCode(String onlineStatusCode) {
    this.onlineStatusCode = onlineStatusCode;
  }

  public final void setOnlineStatusName(String onlineStatusName) {
    this.onlineStatusName = onlineStatusName;
  }

  public void setActivity(Boolean activity) {
    this.activity = activity;
  }

  public final void setHighlightInSearch(Boolean highlightInSearch) {
    this.highlightInSearch = highlightInSearch;
  }

  public final void setAccount(Double account) {
    this.account = account;
  }

  /**
   * Unlike load(), this replaces only the kept map; the parsed fields stay as they were and
   * nothing is written to SettingsHelper.
   */
  public final void setData(Map<String, ? extends Object> data) {
    this.data = data;
  }

  public final Boolean getYouBlocked() {
    return youBlocked;
  }

  public final void setYouBlocked(Boolean youBlocked) {
    this.youBlocked = youBlocked;
  }

  public final Boolean getBlocked() {
    return blocked;
  }

  public final void setBlocked(Boolean blocked) {
    this.blocked = blocked;
  }

  public final Boolean isLogo() {
    return isLogo;
  }

  public final Boolean isLogoOnModeration() {
    return isLogoOnModeration;
  }

  /**
   * Has no default, so it stays null until load or setVip sets it.
   */
  public final Boolean isVip() {
    return isVip;
  }

  public final void setVip(Boolean vip) {
    isVip = vip;
  }

  /**
   * Holds no state; the marker constructor just delegates to the private one.
   */
  public static final class Companion {
    private Companion() {
    }

    public Companion(DefaultConstructorMarker marker) {
      this();
    }
  }
}
