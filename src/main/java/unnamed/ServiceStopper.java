/*
 * On proceed, if PayPalService.a(service).j() is false and the service's field a is set, it passes
 * values from b() and a to a().b and then nulls a. handleResult ignores errors.
 */
package unnamed;

import com.paypal.android.sdk.payments.PayPalService;

public final class ServiceStopper implements RequestResultCallback
{
  private PayPalService service;

  public ServiceStopper(PayPalService service)
  {
    this.service = service;
  }

  @Override
  public final void proceed()
  {
    if ((!PayPalService.a(this.service).j()) && (this.service.a != null))
    {
      this.service.a().b(this.service.b().c.a(), this.service.a.f());
      // Nulling the field makes any later proceed skip the call.
      this.service.a = null;
    }
  }

  @Override
  public final void handleResult(RequestError error)
  {
  }
}
