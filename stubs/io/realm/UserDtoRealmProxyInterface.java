package io.realm;

/**
 * Stand-in for the interface that Realm's annotation processor generates for UserDto.
 */
public interface UserDtoRealmProxyInterface {
    String realmGet$address();
    String realmGet$alarm1();
    int realmGet$alarm1Status();
    String realmGet$alarm2();
    int realmGet$alarm2Status();
    String realmGet$alarm3();
    int realmGet$alarm3Status();
    String realmGet$birthday();
    String realmGet$createtime();
    String realmGet$email();
    int realmGet$flat();
    String realmGet$handRingName();
    String realmGet$headImage();
    byte[] realmGet$headImageByte();
    String realmGet$height();
    Long realmGet$id();
    Integer realmGet$isCallPhone();
    String realmGet$levelCode();
    String realmGet$levelName();
    int realmGet$lose();
    String realmGet$mobile();
    String realmGet$mobileRegionCode();
    String realmGet$name();
    String realmGet$password();
    double realmGet$rate();
    Long realmGet$score();
    String realmGet$sex();
    Long realmGet$status();
    String realmGet$targetStep();
    int realmGet$victory();
    String realmGet$weight();
    void realmSet$address(String address);
    void realmSet$alarm1(String alarm1);
    void realmSet$alarm1Status(int alarm1Status);
    void realmSet$alarm2(String alarm2);
    void realmSet$alarm2Status(int alarm2Status);
    void realmSet$alarm3(String alarm3);
    void realmSet$alarm3Status(int alarm3Status);
    void realmSet$birthday(String birthday);
    void realmSet$createtime(String createtime);
    void realmSet$email(String email);
    void realmSet$flat(int flat);
    void realmSet$handRingName(String handRingName);
    void realmSet$headImage(String headImage);
    void realmSet$headImageByte(byte[] headImageByte);
    void realmSet$height(String height);
    void realmSet$id(Long id);
    void realmSet$isCallPhone(Integer isCallPhone);
    void realmSet$levelCode(String levelCode);
    void realmSet$levelName(String levelName);
    void realmSet$lose(int lose);
    void realmSet$mobile(String mobile);
    void realmSet$mobileRegionCode(String mobileRegionCode);
    void realmSet$name(String name);
    void realmSet$password(String password);
    void realmSet$rate(double rate);
    void realmSet$score(Long score);
    void realmSet$sex(String sex);
    void realmSet$status(Long status);
    void realmSet$targetStep(String targetStep);
    void realmSet$victory(int victory);
    void realmSet$weight(String weight);
}
