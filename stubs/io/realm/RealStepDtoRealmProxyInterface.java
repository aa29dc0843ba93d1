package io.realm;

import com.mimevan.handring.entity.HandringDto;
import java.util.Date;

/**
 * Stand-in for the interface that Realm's annotation processor generates for RealStepDto.
 */
public interface RealStepDtoRealmProxyInterface {
    Date realmGet$createDate();
    Long realmGet$distance();
    HandringDto realmGet$handringDto();
    Long realmGet$id();
    Long realmGet$kallilu();
    Long realmGet$step();
    void realmSet$createDate(Date createDate);
    void realmSet$distance(Long distance);
    void realmSet$handringDto(HandringDto handringDto);
    void realmSet$id(Long id);
    void realmSet$kallilu(Long kallilu);
    void realmSet$step(Long step);
}
