package io.realm;

/**
 * Stand-in for Realm's RealmModel: what the in-memory store of this folder holds.
 */
public interface RealmModel {
}
