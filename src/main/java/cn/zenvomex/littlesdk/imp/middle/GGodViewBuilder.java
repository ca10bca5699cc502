/*
 * Turns the FUNCTION_CODE int in a launch bundle into the screen object a ContainerActivity hosts.
 * Each call to create builds a new view and hands it the activity and the same bundle, so the view
 * can read its own extras. Codes used elsewhere here include 13 for QuickLoginView, 14 for
 * TouristView and 15, which RechargeView starts, for RgzzView.
 */
package cn.zenvomex.littlesdk.imp.middle;

import android.os.Bundle;

import cn.zenvomex.littlesdk.ProtocolKeys;
import cn.zenvomex.littlesdk.activity.ContainerActivity;
import cn.zenvomex.littlesdk.imp.middle.view.AppView;
import cn.zenvomex.littlesdk.imp.middle.view.BindEmailView;
import cn.zenvomex.littlesdk.imp.middle.view.BindPhoneView;
import cn.zenvomex.littlesdk.imp.middle.view.ChangePasswordView;
import cn.zenvomex.littlesdk.imp.middle.view.FindPasswordView;
import cn.zenvomex.littlesdk.imp.middle.view.GameView;
import cn.zenvomex.littlesdk.imp.middle.view.LoginView;
import cn.zenvomex.littlesdk.imp.middle.view.MoreGame;
import cn.zenvomex.littlesdk.imp.middle.view.QuickLoginView;
import cn.zenvomex.littlesdk.imp.middle.view.RechargeView;
import cn.zenvomex.littlesdk.imp.middle.view.RegisterView;
import cn.zenvomex.littlesdk.imp.middle.view.RgzzView;
import cn.zenvomex.littlesdk.imp.middle.view.SettingView;
import cn.zenvomex.littlesdk.imp.middle.view.TouristView;
import cn.zenvomex.littlesdk.interfaces.IContainerView;
import cn.zenvomex.littlesdk.interfaces.IViewBuilder;

/**
 * 按 FUNCTION_CODE 创建对应的窗口
 */
public class GGodViewBuilder implements IViewBuilder {

	@Override
	public IContainerView create(ContainerActivity ctx, Bundle bundle) {
		// Bundle.getInt yields 0 when the key is absent, so a launch without FUNCTION_CODE reaches
		// default unless some case label equals 0.
		int code = bundle.getInt("FUNCTION_CODE");
		switch (code) {
		case 1:
			return new LoginView(ctx, bundle);
		case 2:
			return new RegisterView(ctx, bundle);
		// The pay screen is keyed by a ProtocolKeys constant; Java rejects two equal case labels,
		// so this constant cannot share a number with any literal below.
		case ProtocolKeys.FUNC_CODE_PAY:
			return new RechargeView(ctx, bundle);
		case 6:
			return new ChangePasswordView(ctx, bundle);
		case 7:
			return new FindPasswordView(ctx, bundle);
		case 8:
			return new SettingView(ctx, bundle);
		case 9:
			return new BindPhoneView(ctx, bundle);
		case 11:
			return new AppView(ctx, bundle);
		case 12:
			return new GameView(ctx, bundle);
		case 13:
			return new QuickLoginView(ctx, bundle);
		case 14:
			return new TouristView(ctx, bundle);
		case 15:
			return new RgzzView(ctx, bundle);
		case 16:
			return new BindEmailView(ctx, bundle);
		case 17:
			return new MoreGame(ctx, bundle);
		default:
			// Any code without a case throws, with the number in the message, instead of returning
			// null.
			throw new IllegalArgumentException("unknown FUNCTION_CODE " + code);
		}
	}
}
