package io.realm;

import com.mimevan.handring.entity.HandringDto;
import java.util.Date;

/**
 * Stand-in for the interface that Realm's annotation processor generates for UserPowerDto.
 */
public interface UserPowerDtoRealmProxyInterface {
    Date realmGet$createDate();
    HandringDto realmGet$handringDto();
    Long realmGet$id();
    Long realmGet$power();
    void realmSet$createDate(Date createDate);
    void realmSet$handringDto(HandringDto handringDto);
    void realmSet$id(Long id);
    void realmSet$power(Long power);
}
