package pelvania.Controller;

/**
 * Proximity sensor holder of EnxUtilityManager; nothing reads the sensor yet.
 */
class EnxProximitySensor {
}
