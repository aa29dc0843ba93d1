package io.realm;

import com.mimevan.handring.entity.HandringDto;
import java.util.Date;

/**
 * Stand-in for the interface that Realm's annotation processor generates for RealSumSleepDto.
 */
public interface RealSumSleepDtoRealmProxyInterface {
    String realmGet$beginSleep();
    Date realmGet$createDate();
    String realmGet$depth();
    Date realmGet$endDate();
    String realmGet$endSleep();
    HandringDto realmGet$handringDto();
    Long realmGet$id();
    String realmGet$shallow();
    Date realmGet$startDate();
    String realmGet$sumSleepTime();
    String realmGet$week();
    void realmSet$beginSleep(String beginSleep);
    void realmSet$createDate(Date createDate);
    void realmSet$depth(String depth);
    void realmSet$endDate(Date endDate);
    void realmSet$endSleep(String endSleep);
    void realmSet$handringDto(HandringDto handringDto);
    void realmSet$id(Long id);
    void realmSet$shallow(String shallow);
    void realmSet$startDate(Date startDate);
    void realmSet$sumSleepTime(String sumSleepTime);
    void realmSet$week(String week);
}
