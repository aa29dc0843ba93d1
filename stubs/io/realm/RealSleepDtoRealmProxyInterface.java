package io.realm;

import com.mimevan.handring.entity.HandringDto;
import java.util.Date;

/**
 * Stand-in for the interface that Realm's annotation processor generates for RealSleepDto.
 */
public interface RealSleepDtoRealmProxyInterface {
    Date realmGet$beginSleep();
    Date realmGet$createDate();
    Date realmGet$createtime();
    Date realmGet$endSleep();
    HandringDto realmGet$handringDto();
    Long realmGet$id();
    Integer realmGet$sleepPart();
    Integer realmGet$sleepType();
    void realmSet$beginSleep(Date beginSleep);
    void realmSet$createDate(Date createDate);
    void realmSet$createtime(Date createtime);
    void realmSet$endSleep(Date endSleep);
    void realmSet$handringDto(HandringDto handringDto);
    void realmSet$id(Long id);
    void realmSet$sleepPart(Integer sleepPart);
    void realmSet$sleepType(Integer sleepType);
}
