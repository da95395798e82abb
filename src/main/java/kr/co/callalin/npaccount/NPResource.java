/*
 * Each NPRES constant pairs a result case of the account library with the text shown for it. The
 * text is fixed in the constant's constructor and read through getText. The constant's name stays
 * the stable identifier, so texts can be reworded without changing callers that compare constants.
 */
package kr.co.callalin.npaccount;

/**
 * Texts of the account library's results.
 */
public class NPResource {
	public enum NPRES {
		npres_network_error("Could not reach the server."),
		npres_loginfailed("Login failed."),
		npres_logincancel("Login was cancelled."),
		npres_no_ending_banner("There is no ending banner to show."),
		npres_coupon_cancel("Coupon entry was cancelled."),
		npres_fbsession_error("The Facebook session is no longer valid."),
		npres_fbappid_or_hashkey_invalid("The Facebook app id or key hash is invalid."),
		npres_fbunknown_error("Unknown Facebook error."),
		npres_facebook_get_write_perm_failed("Could not get Facebook write permission."),
		npres_facebook_session_closed_during_feed("The Facebook session closed while posting."),
		npres_naverchn_login_failed("Naver login failed."),
		npres_need_naver_client_info("Naver client info is missing."),
		npres_naverchn_refresh_token_failed("Could not refresh the Naver token."),
		npres_unsupported_login_type("This login type can't be used here."),
		npres_need_push_id("Push is not set up yet.");

		/**
		 * Set only by the constructor, so a constant's text cannot change at run time.
		 */
		private final String text;

		NPRES(String text) {
			this.text = text;
		}

		public String getText() {
			return text;
		}
	}
}
