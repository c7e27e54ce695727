package alralor;

/**
 * The payment page: back on it is handled natively (DeviceUtils.handleBackPress).
 */
public class PaymentFragment extends BaseFragment {
}
