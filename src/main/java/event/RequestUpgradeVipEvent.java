package event;

/** Open the upgrade-VIP screen. */
public class RequestUpgradeVipEvent {
}
