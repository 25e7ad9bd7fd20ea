/*
 * Registers a load-balancing policy under the name "round_robin" that is always available and
 * reports priority 5. It builds a RoundRobinPicker around each helper it is given, and its
 * policy-config parser ignores the raw map and returns the same fixed config value on every call.
 */
package app.loadbalance;

import io.grpc.LoadBalancer;
import io.grpc.LoadBalancerProvider;
import io.grpc.NameResolver;

import java.util.Map;

public final class RoundRobinLoadBalancerProvider extends LoadBalancerProvider
{
    public static final int DEFAULT_PRIORITY = 0;

    @Override
    public boolean isAvailable()
    {
        return true;
    }

    @Override
    public int getPriority()
    {
        return 5;
    }

    @Override
    public String getPolicyName()
    {
        return "round_robin";
    }

    @Override
    public LoadBalancer newLoadBalancer(LoadBalancer.Helper helper)
    {
        return new RoundRobinPicker(helper);
    }

    @Override
    public NameResolver.ConfigOrError parseLoadBalancingPolicyConfig(Map<String, ?> rawLoadBalancerConfig)
    {
        return NameResolver.ConfigOrError.fromConfig("no service config");
    }
}
