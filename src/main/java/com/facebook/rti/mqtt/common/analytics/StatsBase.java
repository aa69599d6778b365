package com.facebook.rti.mqtt.common.analytics;

import com.facebook.infer.annotation.Nullsafe;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * StatsBase — базовый класс статистических таблиц.
 * <p>
 * Создает базовую HashMap таблицу для ключей.
 * При добавлении ключей используется реализация @Key2
 */


@Nullsafe(Nullsafe.Mode.RUNTIME)
public abstract class StatsBase implements StatsSource {
  private final String name;

  /**
   * getKey supplies the JSON field name used by toJson. getValueType must have a public
   * no-argument constructor, because getValue builds missing values with newInstance.
   */
  public interface Key2 {
    String getKey();
    Class<?>getValueType();
  }

  /**
   * Основная HashMap таблица для хранения ключей
   */
  protected final HashMap<Key2, Object> values;

  /**
   * Конструктор класса
   */
  public StatsBase(String name)
  {
    this.name = name;
    values = new HashMap<Key2, Object>();
  }

  /**
   * Добавление ключа
   * @param key - реализованный интерфейс @Key2
   * @param value - значение для добовляемого ключа
   */
  public synchronized <T> void setValue(Key2 key, T value) {
    // The value's type is not checked against getValueType, so a later getValue may cast it to a
    // different type.
    values.put(key, value);
  }

  /**
   * Получение значения по ключу.
   * Если значения нет, создается новый экземпляр типа ключа.
   */
  @SuppressWarnings("unchecked")
  public synchronized <T> T getValue(Key2 key) {
    try {
      // A missing value is created once and stored, so later calls return that same instance.
      // Construction failures become a RuntimeException naming the key.
      if (!values.containsKey(key)) {
        Class<?> valueType = key.getValueType();
        values.put(key, valueType.newInstance());
      }
      return (T)values.get(key);
    } catch (Exception e) {
      throw new RuntimeException(String.format("Incorrect usage for %s type %s", key.getKey(), key.getValueType()), e);
    }
  }

  @Override
  public String toString() {
    String s = "";
    try {
      // A JSONException is swallowed, and the result is then an empty string.
      s = toJson(false, false).toString();
    } catch (JSONException e) {
    }
    return s;
  }

  public String getName() {
    return name;
  }

  /**
   * Преоброзование Hashmap values в JSON обьект
   *
   * @throws JSONException
   */
  public synchronized JSONObject toJson(boolean onlySessionKeys, boolean isForFalco)
      throws JSONException {
    JSONObject jsonObject = new JSONObject();
    for (Map.Entry<Key2, Object> entry : values.entrySet()) {
      // putOpt skips entries whose name or value is null. Keys with equal getKey strings overwrite
      // each other.
      jsonObject.putOpt(entry.getKey().getKey(), entry.getValue());
    }
    return jsonObject;
  }
}
