/*
 * Holds the app's catalogue of media servers and turns it into URLs, section names, and per-server
 * article and list adapter objects. The constructor builds one array of Server entries. Each entry
 * has grouped Sections, optional filter and order Definitions made of Property key/description
 * pairs, and text templates whose bracketed tokens the Server URL methods fill in. Callers pick a
 * server by array position or by TypeServer, then ask for a list, search or article URL, or for an
 * article or adapter whose class is chosen by a switch on the server type. SelectServerSection
 * runs a two-step picker that flattens a server's groups into one list and maps the picked row
 * back to group and section indexes. Array positions, group order and section order are the shared
 * coordinates that ServerItem values, name lookups and pickers all rely on.
 */
package com.dordetro.mediamodel;

import android.content.Context;
import android.net.Uri;

import com.dordetro.lazymedia.ActivityMain;
import com.dordetro.lazymedia.Article_FILMSONLINE;
import com.dordetro.lazymedia.Article_HD720;
import com.dordetro.lazymedia.Article_MYHIT;
import com.dordetro.lazymedia.BA7_Article;
import com.dordetro.lazymedia.BA7_MediaListAdapter;
import com.dordetro.lazymedia.BASKINO_Article;
import com.dordetro.lazymedia.BASKINO_MediaListAdapter;
import com.dordetro.lazymedia.CINEMAHD_Article;
import com.dordetro.lazymedia.CINEMAHD_MediaListAdapter;
import com.dordetro.lazymedia.EKRANKA_Article;
import com.dordetro.lazymedia.EKRANKA_MediaListAdapter;
import com.dordetro.lazymedia.ETEXTLIB_Article;
import com.dordetro.lazymedia.ETEXTLIB_MediaListAdapter;
import com.dordetro.lazymedia.EXUA_Article;
import com.dordetro.lazymedia.EXUA_MediaListAdapter;
import com.dordetro.lazymedia.FSUA_Article;
import com.dordetro.lazymedia.FSUA_MediaListAdapter;
import com.dordetro.lazymedia.KADRA24_Article;
import com.dordetro.lazymedia.KADRA24_MediaListAdapter;
import com.dordetro.lazymedia.KINOBIG_Article;
import com.dordetro.lazymedia.KINOBIG_MediaListAdapter;
import com.dordetro.lazymedia.KINOLIVE_Article;
import com.dordetro.lazymedia.KINOLIVE_MediaListAdapter;
import com.dordetro.lazymedia.KINORAY_Article;
import com.dordetro.lazymedia.KINORAY_MediaListAdapter;
import com.dordetro.lazymedia.LazyMediaApplication;
import com.dordetro.lazymedia.MOLOT_Article;
import com.dordetro.lazymedia.MOLOT_MediaListAdapter;
import com.dordetro.lazymedia.MYZUKA_Article;
import com.dordetro.lazymedia.MYZUKA_MediaListAdapter;
import com.dordetro.lazymedia.MediaListAdapter_FILMSONLINE;
import com.dordetro.lazymedia.MediaListAdapter_HD720;
import com.dordetro.lazymedia.MediaListAdapter_MYHIT;
import com.dordetro.lazymedia.NOWFILMS_Article;
import com.dordetro.lazymedia.NOWFILMS_MediaListAdapter;
import com.dordetro.lazymedia.R;
import com.dordetro.lazymedia.RULIT_Article;
import com.dordetro.lazymedia.RULIT_MediaListAdapter;
import com.dordetro.lazymedia.STEPASHKA_Article;
import com.dordetro.lazymedia.STEPASHKA_MediaListAdapter;
import com.dordetro.lazymedia.TREE_Article;
import com.dordetro.lazymedia.TREE_MediaListAdapter;
import com.dordetro.lazymedia.UAKINO_Article;
import com.dordetro.lazymedia.UAKINO_MediaListAdapter;
import com.dordetro.lazymedia.Utils;
import com.dordetro.lib.ServerItem;
import com.dordetro.mediamodel.MediaTypes.TypeContent;
import com.dordetro.mediamodel.MediaTypes.TypeEncoder;
import com.dordetro.mediamodel.MediaTypes.TypePreviewLayout;
import com.dordetro.mediamodel.MediaTypes.TypeServer;

import java.util.ArrayList;

/**
 * Server, GroupSection, Section, Definition, Property and SectionFullName are non-static inner
 * classes, so every instance belongs to a MediaStructure. The constructor can create them
 * directly, but code elsewhere needs an enclosing instance to build one.
 */
public class MediaStructure {
	/**
	 * Starting value of the accumulator in Encoder1251. It is an instance field rather than a
	 * static constant, so each MediaStructure carries its own copy.
	 */
	public final String EMPTY_STRING = "";

	/**
	 * Every server this structure knows, filled once by the constructor. An entry's array position
	 * is the ServerIndex used by GetArticle, GetNameSection and SelectServerSection. That position
	 * differs from the TypeServer ordinal taken by the int overloads of GetServer and
	 * GetServerIndex. The field is public and non-final, so reassigning or reordering it changes
	 * what every stored index points at.
	 */
	public Server[] Servers;

	/**
	 * Creates a new article object for item ID on the server at array position ServerIndex,
	 * choosing the class from that server's typeServer. An index outside Servers throws
	 * ArrayIndexOutOfBoundsException before the switch runs. The Server entry itself is handed to
	 * each constructor along with the ID.
	 */
	public MediaArticle GetArticle(Context ctx, int ServerIndex, String ID) {
		MediaArticle article;
		switch (Servers[ServerIndex].typeServer) {
		// The three language variants share one article class. Each still receives its own Server
		// entry, so BaseURL and templates differ between them.
		case exua_ru:
		case exua_ua:
		case exua_eng:
			article = new EXUA_Article(ctx, Servers[ServerIndex], ID);
			break;
		case fsua:
			article = new FSUA_Article(ctx, Servers[ServerIndex], ID);
			break;
		// This constructor, like the kinoray and rulit ones, takes no Context, unlike the other
		// article classes here.
		case uakino:
			article = new UAKINO_Article(Servers[ServerIndex], ID);
			break;
		case kadra24:
			article = new KADRA24_Article(ctx, Servers[ServerIndex], ID);
			break;
		case kinoray:
			article = new KINORAY_Article(Servers[ServerIndex], ID);
			break;
		case kinobig:
			article = new KINOBIG_Article(ctx, Servers[ServerIndex], ID);
			break;
		case myzuka:
			article = new MYZUKA_Article(ctx, Servers[ServerIndex], ID);
			break;
		case rulit:
			article = new RULIT_Article(Servers[ServerIndex], ID);
			break;
		case etextlib:
			article = new ETEXTLIB_Article(ctx, Servers[ServerIndex], ID);
			break;
		case baskino:
			article = new BASKINO_Article(ctx, Servers[ServerIndex], ID);
			break;
		case ba7:
			article = new BA7_Article(ctx, Servers[ServerIndex], ID);
			break;
		case ekranka:
			article = new EKRANKA_Article(ctx, Servers[ServerIndex], ID);
			break;
		case molot:
			article = new MOLOT_Article(ctx, Servers[ServerIndex], ID);
			break;
		case treetv:
			article = new TREE_Article(ctx, Servers[ServerIndex], ID);
			break;
		case cinemahd:
			article = new CINEMAHD_Article(ctx, Servers[ServerIndex], ID);
			break;
		case stepashka:
			article = new STEPASHKA_Article(ctx, Servers[ServerIndex], ID);
			break;
		case kinolive:
			article = new KINOLIVE_Article(ctx, Servers[ServerIndex], ID);
			break;
		case nowfilms:
			article = new NOWFILMS_Article(ctx, Servers[ServerIndex], ID);
			break;
		case filmsonline:
			article = new Article_FILMSONLINE(ctx, Servers[ServerIndex], ID);
			break;
		case my_hit:
			article = new Article_MYHIT(ctx, Servers[ServerIndex], ID);
			break;
		case hd720:
			article = new Article_HD720(ctx, Servers[ServerIndex], ID);
			break;

		// Any TypeServer value not listed above ends here, so callers must handle a null article.
		default:
			article = null;
			break;
		}

		return article;
	}

	/**
	 * Unlike GetArticle, this takes the TypeServer itself rather than an array position and builds
	 * the adapter for that type. It forwards layout, start list, page and listener unchanged. Some
	 * adapter constructors take isSearchMode and some do not, so for those types the flag is
	 * dropped here.
	 */
	public MediaListAdapter GetListAdapter(TypeServer typeServer, Context ctx,
			boolean isListArticles, boolean isThumbSquare, String URL,
			TypePreviewLayout typePreviewlayout,
			ArrayList<MediaArticlePreview> startList, int curPage,
			boolean isSearchMode,
			MediaListAdapter.OnResultParseListener _onRequestDataListener) {
		// The variable starts as null and the switch has no default, so a type without a case
		// returns null.
		MediaListAdapter adapter = null;
		switch (typeServer) {
		// Each language variant passes its own TypeServer constant into the shared adapter class,
		// which lets one class serve all three. The other adapters receive no type argument.
		case exua_ru:
			adapter = new EXUA_MediaListAdapter(ctx, TypeServer.exua_ru,
					isListArticles, isThumbSquare, URL, typePreviewlayout,
					startList, curPage, _onRequestDataListener);
			break;
		case exua_ua:
			adapter = new EXUA_MediaListAdapter(ctx, TypeServer.exua_ua,
					isListArticles, isThumbSquare, URL, typePreviewlayout,
					startList, curPage, _onRequestDataListener);
			break;
		case exua_eng:
			adapter = new EXUA_MediaListAdapter(ctx, TypeServer.exua_eng,
					isListArticles, isThumbSquare, URL, typePreviewlayout,
					startList, curPage, _onRequestDataListener);
			break;
		case fsua:
			adapter = new FSUA_MediaListAdapter(ctx, isListArticles,
					isThumbSquare, URL, typePreviewlayout, startList, curPage,
					isSearchMode, _onRequestDataListener);
			break;
		case uakino:
			adapter = new UAKINO_MediaListAdapter(ctx, isListArticles,
					isThumbSquare, URL, typePreviewlayout, startList, curPage,
					isSearchMode, _onRequestDataListener);
			break;
		// Together with the etextlib, baskino and ekranka adapters and the three language
		// variants, this constructor gets no isSearchMode argument.
		case kadra24:
			adapter = new KADRA24_MediaListAdapter(ctx, isListArticles,
					isThumbSquare, URL, typePreviewlayout, startList, curPage,
					_onRequestDataListener);
			break;
		case kinoray:
			adapter = new KINORAY_MediaListAdapter(ctx, isListArticles,
					isThumbSquare, URL, typePreviewlayout, startList, curPage,
					isSearchMode, _onRequestDataListener);
			break;
		case kinobig:
			adapter = new KINOBIG_MediaListAdapter(ctx, isListArticles,
					isThumbSquare, URL, typePreviewlayout, startList, curPage,
					isSearchMode, _onRequestDataListener);
			break;
		case myzuka:
			adapter = new MYZUKA_MediaListAdapter(ctx, isListArticles,
					isThumbSquare, URL, typePreviewlayout, startList, curPage,
					isSearchMode, _onRequestDataListener);
			break;
		case rulit:
			adapter = new RULIT_MediaListAdapter(ctx, isListArticles,
					isThumbSquare, URL, typePreviewlayout, startList, curPage,
					isSearchMode, _onRequestDataListener);
			break;
		case etextlib:
			adapter = new ETEXTLIB_MediaListAdapter(ctx, isListArticles,
					isThumbSquare, URL, typePreviewlayout, startList, curPage,
					_onRequestDataListener);
			break;
		case baskino:
			adapter = new BASKINO_MediaListAdapter(ctx, isListArticles,
					isThumbSquare, URL, typePreviewlayout, startList, curPage,
					_onRequestDataListener);
			break;
		case ba7:
			adapter = new BA7_MediaListAdapter(ctx, isListArticles,
					isThumbSquare, URL, typePreviewlayout, startList, curPage,
					isSearchMode, _onRequestDataListener);
			break;
		case ekranka:
			adapter = new EKRANKA_MediaListAdapter(ctx, isListArticles,
					isThumbSquare, URL, typePreviewlayout, startList, curPage,
					_onRequestDataListener);
			break;
		case molot:
			adapter = new MOLOT_MediaListAdapter(ctx, isListArticles,
					isThumbSquare, URL, typePreviewlayout, startList, curPage,
					isSearchMode, _onRequestDataListener);
			break;
		case treetv:
			adapter = new TREE_MediaListAdapter(ctx, isListArticles,
					isThumbSquare, URL, typePreviewlayout, startList, curPage,
					isSearchMode, _onRequestDataListener);
			break;
		case cinemahd:
			adapter = new CINEMAHD_MediaListAdapter(ctx, isListArticles,
					isThumbSquare, URL, typePreviewlayout, startList, curPage,
					isSearchMode, _onRequestDataListener);
			break;
		case stepashka:
			adapter = new STEPASHKA_MediaListAdapter(ctx, isListArticles,
					isThumbSquare, URL, typePreviewlayout, startList, curPage,
					isSearchMode, _onRequestDataListener);
			break;
		case kinolive:
			adapter = new KINOLIVE_MediaListAdapter(ctx, isListArticles,
					isThumbSquare, URL, typePreviewlayout, startList, curPage,
					isSearchMode, _onRequestDataListener);
			break;
		case nowfilms:
			adapter = new NOWFILMS_MediaListAdapter(ctx, isListArticles,
					isThumbSquare, URL, typePreviewlayout, startList, curPage,
					isSearchMode, _onRequestDataListener);
			break;
		case filmsonline:
			adapter = new MediaListAdapter_FILMSONLINE(ctx, isListArticles,
					isThumbSquare, URL, typePreviewlayout, startList, curPage,
					isSearchMode, _onRequestDataListener);
			break;
		case my_hit:
			adapter = new MediaListAdapter_MYHIT(ctx, isListArticles,
					isThumbSquare, URL, typePreviewlayout, startList, curPage,
					isSearchMode, _onRequestDataListener);
			break;
		case hd720:
			adapter = new MediaListAdapter_HD720(ctx, isListArticles,
					isThumbSquare, URL, typePreviewlayout, startList, curPage,
					isSearchMode, _onRequestDataListener);
			break;

		}
		return adapter;
	}

	/**
	 * Thin wrapper over the ServerItem constructor with the same argument order: server, group,
	 * section.
	 */
	public ServerItem NewServerItem(int _ServerIndex, int _GroupIndex,
			int _SectionIndex) {
		return new ServerItem(_ServerIndex, _GroupIndex, _SectionIndex);
	}

	/**
	 * The int here is a TypeServer ordinal, not an array position. It is turned into the enum
	 * through TypeServer.values(), then searched for like the enum overload. An ordinal outside
	 * the enum throws ArrayIndexOutOfBoundsException.
	 */
	public Server GetServer(int indexTypeServer) {
		return Servers[GetServerIndex(TypeServer.values()[indexTypeServer])];
	}

	/**
	 * Resolves the type through GetServerIndex. A type with no entry in Servers therefore returns
	 * the first server instead of failing.
	 */
	public Server GetServer(TypeServer typeServer) {
		return Servers[GetServerIndex(typeServer)];
	}

	/**
	 * Converts a TypeServer ordinal to the array position of the first server of that type. The
	 * two numbers coincide only where array order happens to follow enum order.
	 */
	public int GetServerIndex(int indexTypeServer) {
		return GetServerIndex(TypeServer.values()[indexTypeServer]);
	}

	/**
	 * Linear scan in array order. If two entries share a type, the first one wins.
	 */
	public int GetServerIndex(TypeServer typeServer) {
		for (int i = 0; i < Servers.length; i++)
			if (Servers[i].typeServer == typeServer)
				return i;
		// No match falls back to position 0. A caller cannot tell this apart from a real match on
		// the first server.
		return 0;
	}

	/**
	 * Names come in array order, so row i of a picker built from this list is Servers[i].
	 * SelectServerSection relies on that equality.
	 */
	public String[] GetListNameServers() {
		String[] result = new String[Servers.length];
		for (int i = 0; i < Servers.length; i++)
			result[i] = Servers[i].name;
		return result;
	}

	/**
	 * Callback that receives the ServerItem which SelectServerSection builds from the two picks.
	 */
	public interface OnSelectServerSection {
		public void Apply(ServerItem serverItem);
	}

	public interface OnServerUrlListener {
		public String GetListURL(Server server, Section section);

	}

	/**
	 * Parses the decimal text into an int and decodes it into a ServerItem with
	 * Utils.DecodeIDSection. It then converts it with ToIndex and reads the names through the
	 * ServerItem overload.
	 */
	public SectionFullName GetNameSection(Context ctx, String encodedID) {
		SectionFullName result = new SectionFullName();
		// Any exception in parsing, decoding or conversion lands in the catch, including the
		// NumberFormatException that Integer.parseInt throws for null or non-numeric text.
		try {
			int id = Integer.parseInt(encodedID);

			ServerItem si = Utils.DecodeIDSection(id);
			si = si.ToIndex();

			// Replaces the fresh result. On success the returned object is the one built by the
			// other overload, including that overload's own fallback if its lookup failed.
			result = GetNameSection(ctx, si);
		} catch (Exception e) {
			// Only Section receives the fixed fallback label. Server and Group stay as empty
			// strings.
			result.Section = "Неизвестный раздел";
		}
		return result;

	}

	/**
	 * Reads the server name, localized section name and group name for the indexes in si.
	 * ServerIndexOrType is used directly as a Servers position, so it must already be one; the
	 * string overload converts with ToIndex first for that reason.
	 */
	public SectionFullName GetNameSection(Context ctx, ServerItem si) {
		SectionFullName result = new SectionFullName();
		try {
			// A bad server, group or section index throws ArrayIndexOutOfBoundsException here or
			// below, and the catch absorbs it.
			Server s = Servers[si.ServerIndexOrType];
			// Assigned before the section lookup. When that lookup fails, the result keeps the
			// server name, gets the fallback section label, and has an empty group.
			result.Server = s.name;
			// Section holds a string resource ID resolved against the context's current resources.
			// An unknown ID throws Resources.NotFoundException, which is also caught.
			result.Section = ctx
					.getResources()
					.getString(
							s.GroupSections[si.GroupIndex].Sections[si.SectionIndex].Section);
			// Set last, so it stays empty if either earlier step throws.
			result.Group = s.GroupSections[si.GroupIndex]
					.GetGroupSectionName(ctx);

		} catch (Exception e) {
			// Same fixed label as the string overload. A null ctx or si also ends here through
			// NullPointerException.
			result.Section = "Неизвестный раздел";
		}
		return result;

	}

	/**
	 * Shows a list of server names, then a list of the chosen server's sections, and passes the
	 * picked pair to actionlistener as a ServerItem. Both lists and the final lookup read the
	 * application-wide MediaStructure, not this instance.
	 */
	public void SelectServerSection(final Context ctx,
			final OnSelectServerSection actionlistener) {
		// Read once and captured by both anonymous listeners. It is final so the inner classes can
		// use it.
		final MediaStructure MS = LazyMediaApplication.getInstance()
				.GetMediaStructure();
		// Rows in the server list equal array positions because GetListNameServers keeps array
		// order. The first list is shown with 0 as the fifth argument and the second with -1.
		Utils.ShowListAdapter(ctx, false, "Выберите сервис...",
				MS.GetListNameServers(), 0, new ActivityMain.OnDefinitionListener() {
					// positionServer is the row picked in the server list, which is the server's
					// array position.
					@Override
					public void Apply(final int positionServer) {
						// Runs inside the first callback, so the section picker opens only after a
						// server is chosen. Its rows are the flattened group/section labels, in
						// the same order that GetServerInfoByPosition walks.
						Utils.ShowListAdapter(
								ctx,
								false,
								"Выберите раздел "
										+ MS.Servers[positionServer].name,
								MS.Servers[positionServer]
										.GetFullListSections(ctx), -1,
								new ActivityMain.OnDefinitionListener() {
									// position is the row in the flattened section list, counted
									// across all groups of the chosen server.
									@Override
									public void Apply(int position) {
										// Reads the server again through the captured position.
										// positionServer is final so this nested callback can see
										// it.
										Server curServer = MS.Servers[positionServer];
										// Turns the flat row back into group and section indexes.
										// The ServerItem carries the array position, not the
										// TypeServer ordinal, which matches what the ServerItem
										// overload of GetNameSection expects.
										ServerItem si = curServer
												.GetServerInfoByPosition(
														positionServer,
														position);

										// Called only from the second list's callback, so the
										// listener gets a ServerItem only after both a server and
										// a section have been picked.
										actionlistener.Apply(si);
									}
								});

					}
				});

	}

	/**
	 * Menu callback carrying server, group and section positions as three separate ints.
	 */
	public interface OnServerMenuItemClickListener {
		void menuClick(int ServerIndex, int GroupIndex, int SectionIndex);
	}

	public interface OnServerClickListener {
		void menuClick(int position);
	}

	public interface OnDatabaseChange {
		void Apply(int position);
	}

	/**
	 * One source site: display data, the URL templates and fragments that the Get*Url methods
	 * combine, the content groups shown in pickers, and the optional sort definition. Templates
	 * use bracketed tokens: [U] base URL, [P] page fragment, [C] section URL, [O] order fragment,
	 * [FP] and [FK] filter parts, [SP] search fragment, [SC] section search part, [A] article
	 * fragment.
	 */
	public class Server {
		/**
		 * Layouts offered when browsing section lists. PreviewSearch holds the set offered for
		 * search results.
		 */
		public TypePreviewLayout[] Preview;
		public TypePreviewLayout[] PreviewSearch;
		/**
		 * Taken from the first constructor argument; every entry built in the MediaStructure
		 * constructor passes true.
		 */
		public boolean isActive;
		/**
		 * Chooses how search text is escaped in Encoder. A null value would make that switch throw
		 * NullPointerException.
		 */
		public TypeEncoder typeEncoder;
		/**
		 * Shown in the server picker and copied into SectionFullName.Server by GetNameSection.
		 */
		public String name;
		public String info;
		/**
		 * Decides which article and adapter classes GetArticle and GetListAdapter create. It is
		 * also the key GetServerIndex searches for.
		 */
		public TypeServer typeServer;
		/**
		 * Replaces [U] in every template. BaseURLDomain drops its last character.
		 */
		public String BaseURL;
		public String BaseURLSearch;
		/**
		 * Template for section lists. GetListUrl fills [U], [P], [C], [O], [FP] and [FK]; any
		 * token missing from the template simply contributes nothing.
		 */
		public String RuleBase;
		/**
		 * Template for search across the whole server, filled by GetListUrlSearch with [U], [P]
		 * and [SP].
		 */
		public String RuleSearch;
		/**
		 * Template for search inside one section. A null here makes GetListUrlSearchSection throw
		 * NullPointerException on its first replace.
		 */
		public String RuleSearchSection;
		/**
		 * Template for the URL built by GetListArticlesUrl. An empty string yields an empty URL,
		 * since no token can be replaced.
		 */
		public String RuleListArticles;
		/**
		 * Template for a single article, whose [A] is filled from ParamArticle with the ID
		 * substituted.
		 */
		public String RuleArticle;
		/**
		 * Fragment whose {s} becomes the article ID. The bare {s} used by most entries inserts the
		 * ID as is.
		 */
		public String ParamArticle;
		/**
		 * Fragment put in place of [P]. None of the URL methods here replaces its {s}, so the
		 * built URLs still contain {s} at the page position.
		 */
		public String ParamPage;
		/**
		 * Fragment whose {s} becomes the encoded search text, producing the [SP] part.
		 */
		public String ParamSearch;
		public String ParamServerSearch;
		/**
		 * Fragment whose {s} becomes the chosen Order key, producing [O]. It is read only when
		 * Order is non-null.
		 */
		public String ParamOrder;
		public String ParamFilter;

		/**
		 * Groups in display order. Their order, and each group's section order, define the flat
		 * positions used by GetFullListSections and GetServerInfoByPosition and the indexes stored
		 * in ServerItem, so reordering changes what saved indexes mean.
		 */
		public GroupSection[] GroupSections;
		/**
		 * Sort choices for list URLs. When null, [O] is always replaced with an empty string and
		 * OrderIndex is ignored.
		 */
		public Definition Order;

		/**
		 * Takes every setting by position. ParamOrder comes before ParamFilter, and the groups,
		 * order definition and encoder come last; the entries in the MediaStructure constructor
		 * follow this order. No argument is checked here.
		 */
		public Server(boolean _isActive, String _name, String _info,
				TypeServer _server, TypePreviewLayout[] _Preview,
				TypePreviewLayout[] _PreviewSearch, String _BaseURL,
				String _RuleBase, String _RuleSearch,
				String _RuleSearchSection, String _RuleListArticles,
				String _RuleArticle, String _ParamArticle, String _ParamPage,
				String _ParamSearch, String _ParamOrder, String _ParamFilter,
				GroupSection[] _GroupSections, Definition _Order,
				TypeEncoder _typeEncoder) {
			isActive = _isActive;
			name = _name;
			info = _info;
			typeServer = _server;
			BaseURL = _BaseURL;

			RuleBase = _RuleBase;
			RuleSearch = _RuleSearch;
			RuleSearchSection = _RuleSearchSection;
			RuleListArticles = _RuleListArticles;
			RuleArticle = _RuleArticle;

			ParamArticle = _ParamArticle;
			ParamPage = _ParamPage;
			ParamSearch = _ParamSearch;
			ParamOrder = _ParamOrder;
			ParamFilter = _ParamFilter;

			GroupSections = _GroupSections;

			Order = _Order;

			// PreviewAll and PreviewList from the MediaStructure constructor are passed to many
			// servers, so these fields on different servers refer to the same array objects.
			Preview = _Preview;
			PreviewSearch = _PreviewSearch;
			typeEncoder = _typeEncoder;
		}

		/**
		 * Drops the final character of BaseURL, so a base ending in '/' comes back without the
		 * slash. A base without a trailing slash loses its last real character. An empty BaseURL
		 * makes substring(0, -1) throw StringIndexOutOfBoundsException.
		 */
		public String BaseURLDomain() {
			return BaseURL.substring(0, BaseURL.length() - 1);
		}

		// подстановка раздела, страницы, сортировки и фильтра в шаблон RuleBase
		public String GetListUrl(Context ctx, Section section, int OrderIndex,
				int FilterGroupIndex, int FilterIndex) {
			// Works out the filter and order parts first, then replaces the template tokens in a
			// fixed sequence. String.replace ignores tokens that a server's RuleBase lacks, so one
			// method serves every template layout.
			String resultURL = RuleBase;
			// Each part defaults to empty, so an unused token disappears from the URL instead of
			// staying as literal brackets.
			String filterPropertyPart = "";
			String filterKeyPart = "";
			String orderPart = "";
			// FilterIndex -1 means no filter, and FilterGroupIndex is then not read. Otherwise
			// FilterGroupIndex indexes section.Filter directly, so picker row p from
			// GetListFilterGroups, whose row 0 is the no-filter entry, maps to group p - 1. A
			// section with a null Filter throws NullPointerException on this path.
			if (FilterIndex > -1) {
				// A definition with a ParamBase wraps its key and goes into [FP]; one without a
				// ParamBase puts the bare key into [FK]. Only one filter group is used per call,
				// so two groups such as country and genre can never appear in the same URL.
				if (section.Filter[FilterGroupIndex].ParamBase != null) {
					// For the fsua year group, the key at the chosen index replaces {s} in
					// "/year/{s}/". That gives "/year/" plus the value plus "/", which RuleBase
					// places after [C] and [FK].
					filterPropertyPart = section.Filter[FilterGroupIndex].ParamBase
							.replace(
									"{s}",
									section.Filter[FilterGroupIndex].GetDefinitionKey(
											ctx, FilterIndex));
				} else
					filterKeyPart = section.Filter[FilterGroupIndex]
							.GetDefinitionKey(ctx, FilterIndex);
			}
			// Order alone decides whether OrderIndex is used; with Order null the index is ignored
			// and [O] is removed. The key passes through the definition's encoding, so a plain key
			// such as "rating" is unchanged, but a key containing '&' would be escaped unless the
			// definition was built with Encode false.
			if (Order != null)
				orderPart = ParamOrder.replace("{s}",
						Order.GetDefinitionKey(ctx, OrderIndex));
			// [U] and [P] are replaced before the section, order and filter parts are inserted.
			// Bracketed text that arrives inside those later values is therefore not treated as a
			// token by these two replacements.
			resultURL = resultURL.replace("[U]", BaseURL);
			resultURL = resultURL.replace("[P]", ParamPage);
			// Worked example for the fsua server: section URL "video/films/", mood group 0 with
			// FilterIndex 2, and OrderIndex 0 give [FK] "fl_action/", [FP] empty and [O]
			// "&sort=new". RuleBase "[U]/[C][FK][FP]?[P][O]&view=detailed" then becomes BaseURL +
			// "/video/films/fl_action/?&page={s}&sort=new&view=detailed".
			return resultURL.replace("[C]", section.URL)
					.replace("[O]", orderPart)
					.replace("[FP]", filterPropertyPart)
					.replace("[FK]", filterKeyPart);
		}

		/**
		 * Builds a search URL from RuleSearch. The text is escaped with this server's Encoder
		 * before it replaces {s} in ParamSearch. For the exua_ru server and text "cat dog",
		 * Uri.encode gives "cat%20dog", ParamSearch "&s={s}" gives "&s=cat%20dog", and RuleSearch
		 * "[U]search?[P][SP]" becomes BaseURL + "search?&p={s}&s=cat%20dog".
		 */
		public String GetListUrlSearch(Context ctx, String SearchText) {
			String resultURL = RuleSearch;
			// Only the search text is encoded. ParamSearch itself is inserted raw, so its '&' and
			// '=' stay literal.
			String searchParamPart = ParamSearch.replace("{s}",
					Encoder(SearchText));
			resultURL = resultURL.replace("[U]", BaseURL);
			// Templates without [P], such as the molot server's "[U]search?[SP]", carry no page
			// fragment. Where [P] exists, the page position keeps ParamPage's {s}.
			return resultURL.replace("[P]", ParamPage).replace("[SP]",
					searchParamPart);
		}

		/**
		 * Same procedure as GetListUrlSearch but on RuleSearchSection. It also inserts the section
		 * URL for [C] and the section's ParamSearch for [SC].
		 */
		public String GetListUrlSearchSection(Context ctx, Section section,
				String SearchText) {
			// Null on servers built without a section search template; the first replace below
			// then throws NullPointerException.
			String resultURL = RuleSearchSection;
			String searchParamPart = ParamSearch.replace("{s}",
					Encoder(SearchText));
			String searchCategoryPart = "";
			// Sections without ParamSearch add nothing to [SC]. The section values built here
			// contain no {s}, so this replace leaves them unchanged; the exua_ru foreign films
			// section adds "&original_id=2" whatever the text.
			if (section.ParamSearch != null) {
				searchCategoryPart = section.ParamSearch.replace("{s}",
						Encoder(SearchText));
			}
			resultURL = resultURL.replace("[U]", BaseURL);
			resultURL = resultURL.replace("[P]", ParamPage);
			// Example for exua_ru, its first video section and text "x": RuleSearchSection
			// "[U]search?[P][SP][SC]" becomes BaseURL + "search?&p={s}&s=x&original_id=2". That
			// template has no [C], so the section URL does not appear.
			return resultURL.replace("[C]", section.URL)
					.replace("[SP]", searchParamPart)
					.replace("[SC]", searchCategoryPart);

		}

		/**
		 * Chooses the escaping for search text by typeEncoder. none returns the text unchanged,
		 * encode_1251 goes through the table in Encoder1251, and any other value, encode_utf
		 * included, falls to Uri.encode, which escapes non-ASCII characters as UTF-8 bytes.
		 */
		public String Encoder(String text) {
			switch (typeEncoder) {
			// Used by servers whose templates take raw text, so spaces and characters such as '&'
			// reach the URL unescaped.
			case none:
				return text;
			case encode_1251:
				return Encoder1251(text);
			default:
				return Uri.encode(text);
			}
		}

		// кириллица кодируется в URL байтами windows-1251, прочие символы - через Uri.encode
		public String Encoder1251(String text) {

			// from and to are parallel tables. The character at index i of from maps to the two
			// hex digits at positions 2i and 2i+1 of to. So to must stay exactly twice as long as
			// from and in the same order. Every character not in from goes through Uri.encode, so
			// Latin letters and digits stay and spaces and delimiters such as '&' are escaped.
			String result = EMPTY_STRING;
			String from = "АаБбВвГгДдЕеЁёЖжЗзИиЙйКкЛлМмНнОоПпРрСсТтУуФфХхЦцЧчШшЩщЪъЫыЬьЭэЮюЯя";
			String to = "C0E0C1E1C2E2C3E3C4E4C5E5A8B8C6E6C7E7C8E8C9E9CAEACBEBCCECCDEDCEEECFEFD0F0D1F1D2F2D3F3D4F4D5F5D6F6D7F7D8F8D9F9DAFADBFBDCFCDDFDDEFEDFFF";
			// Walks the text one UTF-16 char at a time. A character outside the basic plane
			// arrives as two surrogate chars; neither is in from, and each is passed to Uri.encode
			// on its own.
			for (int i = 0; i < text.length(); i++) {
				char curChar = text.charAt(i);
				// indexOf returns the table position or -1. The lookup is case sensitive because
				// upper and lower forms are separate entries in from.
				int pos = from.indexOf(text.charAt(i));
				// Doubling turns a table index into its offset in to: index 3 gives substring(6,
				// 8). A miss of -1 becomes -2, which fails the test below and goes to Uri.encode.
				pos = pos * 2;
				if (pos > -1)
					result += ("%" + to.substring(pos, pos + 2));
				else
					result = result + Uri.encode(String.valueOf(curChar));
			}
			return result;
		}

		/**
		 * Inserts the ID into ParamArticle and the result into RuleArticle's [A], without escaping
		 * the ID. For treetv, ParamArticle "film?{s}" and RuleArticle "[U][A]" turn ID "123" into
		 * BaseURL + "film?123". Servers whose RuleArticle is just "[A]" and whose ParamArticle is
		 * "{s}" return the ID unchanged.
		 */
		public String GetArticleUrl(String _id) {
			String resultURL = RuleArticle;
			resultURL = resultURL.replace("[U]", BaseURL);
			return resultURL.replace("[A]", ParamArticle.replace("{s}", _id));
		}

		/**
		 * Fills RuleListArticles with [U], [A] and [P]; servers with an empty template get an
		 * empty string. For uakino, template "[U]category/[A]?[P]", ParamArticle "video/{s}" and
		 * ParamPage "&offset={s}" turn ID "7" into BaseURL + "category/video/7?&offset={s}".
		 */
		public String GetListArticlesUrl(String _id) {
			String resultURL = RuleListArticles;
			resultURL = resultURL.replace("[U]", BaseURL);
			resultURL = resultURL.replace("[A]",
					ParamArticle.replace("{s}", _id));
			return resultURL.replace("[P]", ParamPage);

		}

		/**
		 * Flattens all groups into one label list, group by group and section by section. Each
		 * label is the localized content type name, a '/', and the localized section name. The
		 * order matches GetServerInfoByPosition, so a row picked from this list maps back to the
		 * right group and section.
		 */
		public String[] GetFullListSections(Context ctx) {
			int index = 0;

			int len = 0;

			// A first pass counts the sections so the array can be sized exactly. A group with a
			// null Sections array throws NullPointerException here.
			for (int i = 0; i < GroupSections.length; i++)
				len += GroupSections[i].Sections.length;

			String[] result = new String[len];
			for (int i = 0; i < GroupSections.length; i++) {
				for (int j = 0; j < GroupSections[i].Sections.length; j++) {
					// TypeContentStr is indexed by the group's content ordinal and holds string
					// resource IDs, the same lookup GetGroupSectionName uses.
					result[index] = ctx.getResources().getString(
							MediaConstants.TypeContentStr[GroupSections[i].typeContent
									.ordinal()])
							+ "/"
							+ ctx.getResources().getString(
									GroupSections[i].Sections[j].Section);
					// Keeps running across groups, so each section gets a unique flat position.
					index++;
				}
			}
			return result;
		}

		/**
		 * Inverse of GetFullListSections: walks the groups with a running count of sections passed
		 * until position falls inside the current group. For exua_ru, with 17 video and 7 audio
		 * sections, position 18 is not below 17, so processed becomes 17; 18 is below 24, giving
		 * group 1, section 1.
		 */
		public ServerItem GetServerInfoByPosition(int ServerIndex, int position) {

			// Starts at group 0, section 0, which is also what comes back when position is past
			// the last section.
			ServerItem result = new ServerItem(ServerIndex, 0, 0);
			int processed = 0;

			for (int i = 0; i < GroupSections.length; i++) {
				// A negative position passes this test on the first group and produces a negative
				// SectionIndex.
				if (position < GroupSections[i].Sections.length + processed) {
					result.GroupIndex = i;
					result.SectionIndex = position - processed;
					break;
				}
				processed += GroupSections[i].Sections.length;
			}

			return result;
		}

		/**
		 * The int is a TypeContent ordinal converted through values(). An ordinal outside the enum
		 * throws ArrayIndexOutOfBoundsException.
		 */
		public int GetGroupIndex(int groupIndex) {

			return GetGroupIndex(TypeContent.values()[groupIndex]);
		}

		/**
		 * Returns the position of the first group with this content type. A server without that
		 * type gets 0, its first group, so a miss looks like a match.
		 */
		public int GetGroupIndex(TypeContent typeContent) {

			for (int i = 0; i < GroupSections.length; i++) {
				if (GroupSections[i].typeContent == typeContent)
					return i;
			}

			return 0;
		}

	}

	/**
	 * Sections of one content type on a server, in the order the pickers show them.
	 */
	public class GroupSection {

		public TypeContent typeContent;
		/**
		 * true on every audio group built in the constructor and false on all other groups.
		 */
		public boolean isThumbSquare;
		public Section[] Sections;

		public GroupSection(TypeContent _TypeContent, boolean _isThumbSquare,
				Section[] _Sections) {
			typeContent = _TypeContent;
			isThumbSquare = _isThumbSquare;
			Sections = _Sections;
		}

		/**
		 * Localized content type name, the same text GetFullListSections puts before the slash.
		 */
		public String GetGroupSectionName(Context ctx) {
			return ctx.getResources().getString(
					MediaConstants.TypeContentStr[typeContent.ordinal()]);
		}
	}

	/**
	 * One browsable list: a label resource, the path fragment for [C], an optional fragment for
	 * [SC], and optional filter groups.
	 */
	public class Section {
		/**
		 * String resource ID for the label, passed to getString by GetNameSection and
		 * GetFullListSections. The field shares its name with the class.
		 */
		public int Section;
		/**
		 * Inserted raw for [C]. It may be empty, as in the all-list sections, and the template
		 * then continues straight after the base.
		 */
		public String URL;
		/**
		 * Null when the section has no filters. Its order is the order of the filter groups listed
		 * after the no-filter row.
		 */
		public Definition[] Filter;
		/**
		 * Fragment for [SC]. A {s} in it would receive the encoded search text, but none of the
		 * values built here contains one.
		 */
		public String ParamSearch;

		public Section(int _Section, String _URL, String _ParamSearch,
				Definition[] _Filter) {
			Section = _Section;
			URL = _URL;
			ParamSearch = _ParamSearch;
			Filter = _Filter;

		}

		/**
		 * Returns Filter.length + 1 titles with a fixed no-filter label first, so row r maps to
		 * Filter[r - 1] and row 0 means no filter. For a molot films section with two definitions,
		 * that gives three rows. A null Filter throws NullPointerException.
		 */
		public String[] GetListFilterGroups() {
			String[] list = new String[Filter.length + 1];
			list[0] = "без фильтра";
			for (int i = 1; i < list.length; i++) {

				// Titles are literal strings, not resource IDs, unlike section labels.
				list[i] = Filter[i - 1].Title;
			}
			return list;
		}

		/**
		 * FilterIndex here indexes Filter directly, without the one-row shift of
		 * GetListFilterGroups.
		 */
		public String[] GetListFilter(Context ctx, int FilterIndex) {
			return Filter[FilterIndex].GetListDescription(ctx);
		}
	}

	/**
	 * A list of choices, either Property entries or a string-array resource, with an optional
	 * ParamBase template and a flag for URL-escaping the keys. It serves both as a filter group
	 * and as a server's sort order.
	 */
	public class Definition {
		/**
		 * Template with {s} for the key. When null, GetListUrl puts the bare key into [FK] instead
		 * of [FP]. Sort-order definitions are never read through this field, because the server's
		 * ParamOrder wraps their key.
		 */
		public String ParamBase;
		/**
		 * Null means the choices come from ArrayResource.
		 */
		public Property[] Values;
		/**
		 * String-array resource ID, read only when Values is null. The Property-based constructors
		 * set it to 0.
		 */
		public int ArrayResource;
		/**
		 * Label in the filter-group picker. The sort definitions built here use an empty title.
		 */
		public String Title;
		/**
		 * When true, keys pass through Uri.encode before insertion. false keeps characters such as
		 * '&', '/', '[' and '=' literal.
		 */
		public boolean Encode;

		public String WithCheckEncode(String value) {
			return Encode ? Uri.encode(value) : value;
		}

		/**
		 * Encodes by default, which leaves plain words and digits unchanged and escapes anything
		 * else.
		 */
		public Definition(String _Title, String _ParamBase,
				Property[] _Property) {
			Title = _Title;
			ParamBase = _ParamBase;
			Values = _Property;
			ArrayResource = 0;
			Encode = true;
		}

		/**
		 * Resource-backed variant. Values is null, so both key lookup and description lookup read
		 * the string array.
		 */
		public Definition(String _Title, String _ParamBase, int _ArrayResource) {
			Title = _Title;
			ParamBase = _ParamBase;
			Values = null;
			ArrayResource = _ArrayResource;
			Encode = true;
		}

		/**
		 * Lets keys that are ready-made URL pieces, such as "&filter[country]=our" or "fl_hight/",
		 * skip escaping.
		 */
		public Definition(String _Title, String _ParamBase,
				Property[] _Property, boolean _encode) {
			Title = _Title;
			ParamBase = _ParamBase;
			Values = _Property;
			ArrayResource = 0;
			Encode = _encode;
		}

		/**
		 * Returns the URL key for choice index, escaped if Encode is set. Resource-backed
		 * definitions use the array entry itself; Property-backed ones use the key, or the
		 * description when the key is null. An index outside the choices throws
		 * ArrayIndexOutOfBoundsException.
		 */
		public String GetDefinitionKey(Context ctx, int index) {
			String s;
			if (Values == null) {
				// The array is loaded from resources on every call rather than cached.
				String[] keys = ctx.getResources().getStringArray(
						ArrayResource);
				s = WithCheckEncode(keys[index]);
			} else {
				// A null key comes only from the one-argument Property constructor; the visible
				// description then doubles as the key.
				s = (Values[index].Key != null) ? WithCheckEncode(Values[index]
						.GetKey()) : WithCheckEncode(Values[index]
						.GetDescription());
			}
			return s;
		}

		/**
		 * Display texts in the same order as the keys, so picker row i and GetDefinitionKey index
		 * i refer to the same choice. For resource-backed definitions the labels and keys are the
		 * same strings, escaping aside.
		 */
		public String[] GetListDescription(Context ctx) {
			String[] list;

			if (Values == null) {
				list = ctx.getResources().getStringArray(ArrayResource);
			} else {
				list = new String[Values.length];
				for (int i = 0; i < Values.length; i++) {
					list[i] = Values[i].GetDescription();
				}
			}
			return list;
		}
	}

	/**
	 * Pairs the fragment sent in the URL with the text shown to the user. Both fields are private
	 * with getters only, so a Property cannot be changed after construction.
	 */
	public class Property {
		private String Key;
		private String Description;

		public Property(String _Key, String _Description) {
			Key = _Key;
			Description = _Description;
		}

		/**
		 * Leaves the key null so GetDefinitionKey falls back to the description.
		 */
		public Property(String _Description) {
			Key = null;
			Description = _Description;
		}

		public String GetKey() {
			return Key;
		}

		public String GetDescription() {
			return Description;
		}
	}

	/**
	 * Result of GetNameSection. Fields start as empty strings, so parts that a failed lookup never
	 * reached read as empty rather than null.
	 */
	public class SectionFullName {
		public String Server = "";
		public String Group = "";
		public String Section = "";

		/**
		 * Joins server and section names with '/'. The group name is left out.
		 */
		public String GetServerSection() {
			return Server + "/" + Section;
		}
	}

	/**
	 * Builds the filter definitions first as locals and then the Servers array, because sections
	 * refer to those Definition objects. Several sections share one Definition instance, and the
	 * fsua sections share most of theirs.
	 */
	public MediaStructure() {

		// The three layouts most servers offer for both lists and search. The same array object is
		// passed to every server.
		TypePreviewLayout[] PreviewAll = new TypePreviewLayout[] {
				TypePreviewLayout.thumbs_short, TypePreviewLayout.thumbs_long,
				TypePreviewLayout.nothumbs_list };
		// Single-layout set, used as PreviewSearch by the kadra24 and kinoray servers.
		TypePreviewLayout[] PreviewList = new TypePreviewLayout[] { TypePreviewLayout.nothumbs_list };

		// определение для FSUA

		Property[] FSUA_PropertyMood = new Property[] {
				new Property("fl_comedy/", "веселые"),
				new Property("fl_horror/", "страшные"),
				new Property("fl_action/", "динамичные"),
				new Property("fl_soul/", "для души") };

		// Used by every fsua video section but by none of the audio or text sections.
		Property[] FSUA_PropertyQuality = new Property[] {
				new Property("fl_hight/", "HD"),
				new Property("fl_good/", "хорошее"),
				new Property("fl_middle/", "среднее") };

		// The most widely shared fsua group: every video and audio section lists it, and no text
		// section does.
		Property[] FSUA_PropertyCountry = new Property[] {
				new Property("fl_our/", "Наше"),
				new Property("fl_foreign/", "Зарубежное") };

		// Also reused by three text sections: applied, magazines and comics. Its third key spells
		// the language out in Cyrillic, and that key reaches the URL unescaped because the
		// definition built from it has Encode false.
		Property[] FSUA_PropertyLanguage = new Property[] {
				new Property("fl_foreign_russion/", "Русский"),
				new Property("fl_foreign_ukrainian/", "Украинский"),
				new Property("language_custom_Английский/", "Английский") };

		// Listed first for the clips, concerts and first three audio sections, so it is filter
		// group 0 there.
		Property[] FSUA_PropertyTypeMusic = new Property[] {
				new Property("fl_pop/", "Поп-музыка"),
				new Property("fl_hard/", "Тяжёлая"),
				new Property("fl_dance/", "Танцевальная"),
				new Property("fl_soul/", "Для души") };

		// Covers more languages than the translation list. Only the fiction text section uses it.
		Property[] FSUA_PropertyLanguageText = new Property[] {
				new Property("fl_russion/", "Русский"),
				new Property("fl_ukrainian/", "Украинский"),
				new Property("language_custom_Английский/", "Английский"),
				new Property("language_custom_Испанский/", "Испанский"),
				new Property("language_custom_Французский/", "Французский"),
				new Property("language_custom_Немецкий/", "Немецкий") };

		// 65 slots, matched by the loop bound of 64 inclusive. Changing one without the other
		// leaves null slots or overruns the array.
		Property[] FSUA_PropertyYear = new Property[65];
		// Boxed so toString gives the text for both key and description. y-- unboxes, decrements
		// and reboxes on each pass.
		Integer y = 2013;
		for (int i = 0; i <= 64; i++) {
			// Index 0 holds the starting value and each later index holds one less, so the highest
			// value is listed first. Key and description are the same text.
			FSUA_PropertyYear[i] = new Property(y.toString(), y.toString());

			y--;

		}

		// ParamBase is null, so the fsua mood, quality, country, language and music keys go
		// straight to [FK] unencoded. Each key carries its own trailing slash for that reason.
		Definition FSUA_DefinitionMood = new Definition("по настроению", null,
				FSUA_PropertyMood, false);
		// Encode false matters here as well: Uri.encode would turn each key's trailing '/' into
		// %2F.
		Definition FSUA_DefinitionQuality = new Definition("по качеству", null,
				FSUA_PropertyQuality, false);
		Definition FSUA_DefinitionCountry = new Definition(
				"по стране производства", null, FSUA_PropertyCountry, false);
		Definition FSUA_DefinitionLanguage = new Definition("по языку перевода",
				null, FSUA_PropertyLanguage, false);
		Definition FSUA_DefinitionLanguageText = new Definition("по языку",
				null, FSUA_PropertyLanguageText, false);
		Definition FSUA_DefinitionTypeMusic = new Definition("по виду музыки",
				null, FSUA_PropertyTypeMusic, false);
		// Built with the three-argument constructor, so Encode is true; digit keys pass Uri.encode
		// unchanged. Because it has a ParamBase, its value goes into [FP] rather than [FK].
		Definition FSUA_DefinitionYear = new Definition("по годам", "/year/{s}/",
				FSUA_PropertyYear);
		// ParamBase "film_genre/{s}/" with Encode false, so key "drama" gives [FP]
		// "film_genre/drama/". This group is listed last in the four video sections that carry six
		// groups, so it is row 6 of their filter picker.
		Definition FSUA_DefinitionVideoFilms = new Definition("по жанру",
				"film_genre/{s}/", new Property[] {
						new Property("anime", "Аниме"),
						new Property("biografiya", "Биография"),
						new Property("bojevik", "Боевик"),
						new Property("vestern", "Вестерн"),
						new Property("vojennyj", "Военный"),
						new Property("detektiv", "Детектив"),
						new Property("detskij", "Детский"),
						new Property("dokumentalnyj", "Документальный"),
						new Property("drama", "Драма"),
						new Property("istoriya", "История"),
						new Property("komediya", "Комедия"),
						new Property("korotkometrazhka", "Короткометражка"),
						new Property("kriminal", "Криминал"),
						new Property("melodrama", "Мелодрама"),
						new Property("mistika", "Мистика"),
						new Property("muzikl", "Мюзикл"),
						new Property("nuar", "Нуар"),
						new Property("priklucheniya", "Приключения"),
						new Property("semejnyj", "Семейный"),
						new Property("triller", "Триллер"),
						new Property("uzhasy", "Ужасы"),
						new Property("fantastika", "Фантастика"),
						new Property("fentezi", "Фэнтези"),
						new Property("erotika", "Эротика") }, false);

		// Keys are escaped, but they are plain lowercase ASCII with hyphens and come out
		// unchanged. With RuleBase "[U][C][FP]?[P][O]", section "videos/film" and key "drama", the
		// path reads "videos/film/drama?" before the page fragment. All nine ekranka sections
		// share this one instance.
		Definition EKRANKA_DefinitionCategory = new Definition("по жанру",
				"/{s}", new Property[] {
						new Property("biografiya", "Биография"),
						new Property("vestern", "Вестерн"),
						new Property("detektiv", "Детектив"),
						new Property("dokumentalnyi", "Документальный"),
						new Property("istoriya", "История"),
						new Property("kriminal", "Криминал"),
						new Property("muzyka", "Музыка"),
						new Property("priklyucheniya", "Приключения"),
						new Property("sport", "Спорт"),
						new Property("uzhasy", "Ужасы"),
						new Property("film-nuar", "Фильм-нуар"),

						new Property("boevik", "Боевик"),
						new Property("voennyi", "Военный"),
						new Property("detskii", "Детский"),
						new Property("drama", "Драма"),
						new Property("komediya", "Комедия"),

						new Property("melodrama", "Мелодрама"),
						new Property("myuzikl", "Мюзикл"),
						new Property("semeinyi", "Семейный"),
						new Property("triller", "Триллер"),

						new Property("fantastika", "Фантастика"),
						new Property("fentezi", "Фэнтези") });

		// ParamBase "{s}" passes the key through as the whole [FP] part, and each key already
		// holds a complete query pair. Encode false keeps its '&', brackets and '=' literal.
		Definition MOLOT_DefinitionCountry = new Definition(
				"по стране производства", "{s}", new Property[] {
						new Property("&filter[country]=our", "Наше"),
						new Property("&filter[country]=other", "Зарубежное") },
				false);

		// Numeric keys survive Uri.encode unchanged, while ParamBase, which is never escaped,
		// carries the bracketed parameter name. For key "14", [FP] becomes "&filter[genres][]=14".
		Definition MOLOT_DefinitionCategory = new Definition("по жанру",
				"&filter[genres][]={s}", new Property[] {
						new Property("12", "комедия"),
						new Property("13", "ужасы"),
						new Property("14", "драма"),
						new Property("15", "триллер"),
						new Property("16", "боевик"),
						new Property("58", "фантастика"),
						new Property("90", "криминал"),
						new Property("91", "фэнтези"),
						new Property("92", "мелодрама"),
						new Property("93", "семейный"),
						new Property("95", "спорт"),
						new Property("172", "короткометражка"),
						new Property("453", "приключения"),
						new Property("747", "мюзикл"),
						new Property("1710", "военный"),
						new Property("3542", "вестерн"),
						new Property("9662", "детский") });

		// Same layout as the molot country group: the whole query pair sits in the key, and Encode
		// false keeps it literal.
		Definition TREE_DefinitionCountry = new Definition(
				"по стране производства", "{s}", new Property[] {
						new Property("&production=our", "Наше"),
						new Property("&production=foreign", "Зарубежное") },
				false);

		// ParamBase already holds the brackets in escaped form, since only the key goes through
		// Uri.encode. Key "561" makes [FP] "&janrs%5B%5D=561", which RuleBase places after [C] and
		// [O].
		Definition TREE_DefinitionCategory = new Definition("по жанру",
				"&janrs%5B%5D={s}", new Property[] {
						new Property("570", "Аниме"),
						new Property("552", "Арт-Хаус"),
						new Property("569", "Биография"),
						new Property("567", "Боевик"),
						new Property("568", "Вестерн"),
						new Property("566", "Военный"),
						new Property("565", "Детектив"),

						new Property("564", "Детский"),
						new Property("8422", "Документальный"),
						new Property("561", "Драма"),
						new Property("560", "Исторический"),
						new Property("562", "Катастрофа"),
						new Property("559", "Комедия"),
						new Property("36274", "Короткометражка"),

						new Property("557", "Криминал"),
						new Property("556", "Мелодрама"),
						new Property("550", "Мистика"),
						new Property("555", "Музыкальный"),
						new Property("553", "Мюзикл"),
						new Property("551", "Приключения"),
						new Property("549", "Семейный"),
						new Property("637", "Сказка"),
						new Property("548", "Спорт"),

						new Property("646", "ТВ Передачи"),
						new Property("547", "Триллер"),
				
						new Property("546", "Ужасы"),
						new Property("545", "Фантастика"),

						new Property("537", "Фэнтези"),
						new Property("563", "Эротика") });

		// ParamBase "{s}/" adds one path step. With RuleBase "[U][C][FP][FK]page/[P]/", section
		// "filmy/", key "komedii" and ParamPage "{s}", the URL becomes BaseURL +
		// "filmy/komedii/page/{s}/".
		Definition STEPASHKA_DefinitionCategoryFilms = new Definition(
				"по жанру",
				"{s}/",
				new Property[] { new Property("otechestvennye", "Отечественные"),
						new Property("deutsch", "Deutsch"),
						new Property("aziatskie", "Азиатские"),
						new Property("komedii", "Комедии"),
						new Property("boeviki", "Боевики"),
						new Property("voenniy", "Военный"),
						new Property("vestern", "Вестерн"),
						new Property("dramy", "Драмы"),
						new Property("melodramy", "Мелодрамы"),
						new Property("detektiv", "Детектив"),
						new Property("kriminal", "Криминал"),
						new Property("trillery", "Триллеры"),
						new Property("uzhasy", "Ужасы"),
						new Property("mistika", "Мистика"),
						new Property("fantastika", "Фантастика"),
						new Property("fentezi", "Фэнтези"),
						new Property("priklucheniya", "Приключения"),
						new Property("semejnyj", "Семейный"),
						new Property("detskij", "Детский"),
						new Property("multfilmy", "Мультфильмы"),
						new Property("anime", "Аниме"),
						new Property("korotkometragka", "Короткометражные"),
						new Property("biografia", "Биография"),
						new Property("istoricheskij", "Исторический"),
						new Property("muzkl", "Мюзикл"),
						new Property("sport", "Спорт"),
						new Property("bez-perevoda", "Фильмы без перевода") });

		// Separate from the films list because the serial keys differ, most ending in "_s". Only
		// the stepashka serials section uses it.
		Definition STEPASHKA_DefinitionCategorySerials = new Definition(
				"по жанру",
				"{s}/",
				new Property[] { new Property("tv", "Передачи и шоу"),
						new Property("komedii_s", "Комедии"),
						new Property("boeviki_s", "Боевики"),
						new Property("voennye_s", "Военный"),
						new Property("dramy_s", "Драмы"),
						new Property("trillery_s", "Триллеры"),
						new Property("uzhasy_s", "Ужасы"),
						new Property("mistika_s", "Мистика"),
						new Property("dokumentalnye_s", "Документальные"),
						new Property("mini-serialy", "Мини сериалы"),
						new Property("eng-serialy", "Зарубежные"),
						new Property("anime-serialy", "Аниме"),
						new Property("vestern_s", "Вестерн"),
						new Property("melodramy_s", "Мелодрамы"),
						new Property("fantastika_s", "Фантастика"),
						new Property("fentezi_s", "Фэнтези"),
						new Property("priklyucheniya_s", "Приключения"),
						new Property("sport_s", "Спорт"),
						new Property("rus-serialy", "Отечественные"),
						new Property("aziatskie-serialy", "Азиатские"),
						new Property("detektivy_s", "Детектив"),
						new Property("kriminal_s", "Криминал"),
						new Property("semeynyy_s", "Семейный"),
						new Property("multfilmy_s", "Мультфильмы"),
						new Property("biografiya_s", "Биография"),
						new Property("istoricheskiy_s", "Исторический"),
						new Property("myuzikl_s", "Мюзикл") });

		// Keys carry their trailing '/', and Encode false keeps it. Only the my_hit all-list
		// section, whose URL is empty, has filters, so with RuleBase "[U]film/[C][FP]?[P][O]" the
		// key lands right after "film/".
		Definition MYHIT_DefinitionCountry = new Definition(
				"по стране производства", "{s}", new Property[] {
						new Property("f3/", "США"),
						new Property("fo/", "Россия"),
						new Property("fq/", "СССР"),
						new Property("f2z/", "Индия"),
						new Property("fj/", "Франция"), new Property("fn/", "Япония"),
						new Property("fx/", "Китай"),
						new Property("fe/", "Великобритания"),
						new Property("f4/", "Испания"), new Property("fv/", "Италия"),
						new Property("f7/", "Канада") }, false);

		// Filter group 0 of that section, with country as group 1. Quality index 0 plus the order
		// choice at index 1, key "21", gives BaseURL + "film/j3/?&p={s}&s=21".
		Definition MYHIT_Quality = new Definition("по качеству", "{s}",
				new Property[] {
						new Property("j3/", "Высокое"),
						new Property("j2/", "Среднее"),
						new Property("j1/", "Низкое") }, false);
		// Array order fixes each server's ServerIndex and the order of names in
		// GetListNameServers, so inserting an entry mid-array shifts every later index. Arguments
		// follow the Server constructor: active flag, name, info, type, list layouts, search
		// layouts, BaseURL, RuleBase, RuleSearch, RuleSearchSection, RuleListArticles,
		// RuleArticle, ParamArticle, ParamPage, ParamSearch, ParamOrder, ParamFilter, groups,
		// order definition, encoder. A null RuleSearchSection makes GetListUrlSearchSection throw
		// for that server.
		Servers = new Server[] {

			new Server(true, "EX.UA(ru)", "русский раздел",
					TypeServer.exua_ru, PreviewAll, PreviewAll,
					"http://ex.ua/", "[U][C]?[P]", "[U]search?[P][SP]",
					"[U]search?[P][SP][SC]", "[U][A]?[P]", "[U][A]",
					"{s}", "&p={s}", "&s={s}", "", "", new GroupSection[] {

				new GroupSection(TypeContent.video, false, new Section[] {
						new Section(R.string.menu_video_films_eng,
								"ru/video/foreign", "&original_id=2", null),
						new Section(R.string.menu_video_films_ru,
								"ru/video/our", "&original_id=70538", null),
						new Section(R.string.menu_video_serials_eng,
								"ru/video/foreign_series",
								"&original_id=1988", null),
						new Section(R.string.menu_video_serials_ru,
								"ru/video/our_series",
								"&original_id=422546", null),
						new Section(R.string.menu_video_mult,
								"ru/video/cartoon", "&original_id=1989",
								null),
						new Section(R.string.menu_video_anime,
								"ru/video/anime", "&original_id=23786",
								null),
						new Section(R.string.menu_video_doc,
								"ru/video/documentary",
								"&original_id=1987", null),
						new Section(R.string.menu_video_trailer,
								"ru/video/trailer", "&original_id=1990",
								null),
						new Section(R.string.menu_video_clips,
								"ru/video/clip", "&original_id=1991", null),
						new Section(R.string.menu_video_concert,
								"ru/video/concert", "&original_id=70533",
								null),
						new Section(R.string.menu_video_show,
								"ru/video/show", "&original_id=28713", null),
						new Section(R.string.menu_video_learn,
								"ru/video/training", "&original_id=28714",
								null),
						new Section(R.string.menu_video_sport,
								"ru/video/sport", "&original_id=69663", null),
						new Section(R.string.menu_video_fun,
								"ru/video/short", "&original_id=23785", null),
						new Section(R.string.menu_video_theater,
								"ru/video/theater", "&original_id=70665",
								null),
						new Section(R.string.menu_video_sermon,
								"ru/video/sermon", "&original_id=371146",
								null),
						new Section(R.string.menu_video_3d, "73427589",
								"&original_id=73427589", null),
						}),

				new GroupSection(TypeContent.audio, true, new Section[] {
						new Section(R.string.menu_music_all, "view/3",
								"&original_id=3", null),
						new Section(R.string.menu_music_ost, "view/71793",
								"&original_id=71793", null),
						new Section(R.string.menu_music_books,
								"view/3454", "&original_id=3454", null),
						new Section(R.string.menu_music_tale,
								"view/39032910", "&original_id=39032910",
								null),
						new Section(R.string.menu_music_ringtone,
								"view/28712", "&original_id=28712", null),
						new Section(R.string.menu_music_learn,
								"view/84513", "&original_id=84513", null),
						new Section(R.string.menu_music_karaoke,
								"view/707499", null, null),

				}), new GroupSection(TypeContent.text, false, new Section[] {
						new Section(R.string.menu_text_fiction,
								"view/28730", "&original_id=28730", null),
						new Section(R.string.menu_text_magazine,
								"view/3156", "&original_id=3156", null),
						new Section(R.string.menu_text_history,
								"view/28731", "&original_id=28731", null),
						new Section(R.string.menu_text_mediacal,
								"view/28732", "&original_id=28732", null),
						new Section(R.string.menu_text_doc,
								"view/28733", "&original_id=28733", null),
						new Section(R.string.menu_text_learn,
								"view/28734", "&original_id=28734", null),

				}), new GroupSection(TypeContent.application, false,
						new Section[] {
								new Section(R.string.menu_app,
										"view/7122233",
										"&original_id=7122233", null),
								new Section(R.string.menu_app_game,
										"view/28764", "&original_id=28764",
										null), }) }, null, TypeEncoder.encode_utf),
		
		new Server(true, "EX.UA(ua)", "украинский раздел",
				TypeServer.exua_ua, PreviewAll, PreviewAll, "http://ex.ua/",
				"[U][C]?[P]", "[U]search?[P][SP]",
				"[U]search?[P][SP][SC]", "[U][A]?[P]", "[U][A]", "{s}",
				"&p={s}", "&s={s}", "", "", new GroupSection[] {

		new GroupSection(TypeContent.video, false, new Section[] {
				new Section(R.string.menu_video_films_eng,
						"view/82470", "&original_id=82470", null),
				new Section(R.string.menu_video_films_ru,
						"view/82473", "&original_id=82473", null),
				new Section(R.string.menu_video_serials, "view/82480",
						"&original_id=82480", null),
				new Section(R.string.menu_video_mult, "view/82484",
						"&original_id=82484", null),
				new Section(R.string.menu_video_anime, "view/82488",
						"&original_id=82488", null),
				new Section(R.string.menu_video_doc, "view/82487",
						"&original_id=82487", null),
				new Section(R.string.menu_video_trailer,
						"view/82483", "&original_id=82483", null),
				new Section(R.string.menu_video_clips, "view/82489",
						"&original_id=82489", null),
				new Section(R.string.menu_video_concert,
						"view/82490", "&original_id=82490", null),
				new Section(R.string.menu_video_show, "view/82493",
						"&original_id=82493", null),
				new Section(R.string.menu_video_learn, "view/82495",
						"&original_id=82495", null),
				new Section(R.string.menu_video_sport, "view/82496",
						"&original_id=82496", null),
				new Section(R.string.menu_video_theater,
						"view/82508", "&original_id=82508", null),
				new Section(R.string.menu_video_sermon,
						"view/371167", "&original_id=371167", null), }),

		new GroupSection(TypeContent.audio, true, new Section[] {
				new Section(R.string.menu_music_all, "view/82515",
						"&original_id=82515", null),
				new Section(R.string.menu_music_ost, "view/82518",
						"&original_id=82518", null),
				new Section(R.string.menu_music_books, "view/82521",
						"&original_id=82521", null),
				new Section(R.string.menu_music_tale, "view/38507143",
						"&original_id=38507143", null),
				new Section(R.string.menu_music_ringtone,
						"view/82522", "&original_id=82522", null),
				new Section(R.string.menu_music_learn, "view/84516",
						"&original_id=84516", null),
				new Section(R.string.menu_music_karaoke,
						"view/38506848", "&original_id=38506848", null), }),
		new GroupSection(TypeContent.text, false, new Section[] {
				new Section(R.string.menu_text_fiction, "view/82541",
						"&original_id=82541", null),
				new Section(R.string.menu_text_magazine, "view/82552",
						"&original_id=82552", null),
				new Section(R.string.menu_text_history, "view/82543",
						"&original_id=82543", null),
				new Section(R.string.menu_text_mediacal,
						"view/82546", "&original_id=82546", null),
				new Section(R.string.menu_text_doc, "view/82548",
						"&original_id=82548", null),
				new Section(R.string.menu_text_learn, "view/82549",
						"&original_id=82549", null), }),

		new GroupSection(TypeContent.application, false, new Section[] {
				new Section(R.string.menu_app, "view/269610",
						"&original_id=269610", null),
				new Section(R.string.menu_app_game, "view/82568",
						"&original_id=82568", null), }) }, null,
		TypeEncoder.encode_utf),
		new Server(true, "EX.UA(eng)", "english version",
				TypeServer.exua_eng, PreviewAll, PreviewAll,
				"http://ex.ua/", "[U][C]?[P]", "[U]search?[P][SP]",
				"[U]search?[P][SP][SC]", "[U][A]?[P]", "[U][A]",
				"{s}", "&p={s}", "&s={s}", "", "", new GroupSection[] {

		new GroupSection(TypeContent.video, false, new Section[] {
				new Section(R.string.menu_video_films_eng,
						"view/82316", "&original_id=82316", null),
				new Section(R.string.menu_video_serials, "view/82325",
						"&original_id=82325", null),
				new Section(R.string.menu_video_mult, "view/82329",
						"&original_id=82329", null),
				new Section(R.string.menu_video_anime, "view/82331",
						"&original_id=82331", null),
				new Section(R.string.menu_video_doc, "view/82318",
						"&original_id=82318", null),
				new Section(R.string.menu_video_trailer,
						"view/82326", "&original_id=82326", null),
				new Section(R.string.menu_video_clips, "view/82333",
						"&original_id=82333", null),
				new Section(R.string.menu_video_concert,
						"view/82335", "&original_id=82335", null),
				new Section(R.string.menu_video_show, "view/82339",
						"&original_id=82339", null),
				new Section(R.string.menu_video_learn, "view/82343",
						"&original_id=82343", null),
				new Section(R.string.menu_video_sport, "view/82348",
						"&original_id=82348", null),
				new Section(R.string.menu_video_theater,
						"view/82354", "&original_id=82354", null),
				new Section(R.string.menu_video_sermon,
						"view/371177", "&original_id=371177", null), }),

		new GroupSection(TypeContent.audio, true, new Section[] {
				new Section(R.string.menu_music_all, "view/82379",
						"&original_id=82379", null),
				new Section(R.string.menu_music_ost, "view/82380",
						"&original_id=82380", null),
				new Section(R.string.menu_music_books, "view/82381",
						"&original_id=82381", null),
				new Section(R.string.menu_music_ringtone,
						"view/82383", "&original_id=82383", null),
				new Section(R.string.menu_music_learn, "view/84518",
						"&original_id=84518", null), }),
		new GroupSection(TypeContent.text, false, new Section[] {
				new Section(R.string.menu_text_fiction, "view/82408",
						"&original_id=82408", null),
				new Section(R.string.menu_text_magazine, "view/82422",
						"&original_id=82422", null),
				new Section(R.string.menu_text_history, "view/82409",
						"&original_id=82409", null),
				new Section(R.string.menu_text_mediacal,
						"view/82411", "&original_id=82411", null),
				new Section(R.string.menu_text_doc, "view/82416",
						"&original_id=82416", null),
				new Section(R.string.menu_text_learn, "view/82417",
						"&original_id=82417", null), }),

		new GroupSection(TypeContent.application, false, new Section[] {
				new Section(R.string.menu_app_game, "view/82434",
						"&original_id=82434", null), }) }, null, TypeEncoder.encode_utf), 

			new Server(
					true,
					"FS.TO",
					"украинский медиаресурс",
					TypeServer.fsua,
					PreviewAll,
					PreviewAll,
					"http://cxz.to",
					"[U]/[C][FK][FP]?[P][O]&view=detailed",
					"[U]/search.aspx?[P][SP]",
					"[U]/[C]search.aspx?[P][SP]",
					"",
					"[U][A]",
					"{s}",
					"&page={s}",
					"&search={s}",
					"&sort={s}",
					"",

					new GroupSection[] {

					new GroupSection(
							TypeContent.video,
							false,
							new Section[] {
									new Section(
											R.string.menu_video_films,
											"video/films/",
											null,
											new Definition[] {
													FSUA_DefinitionMood,
													FSUA_DefinitionQuality,
													FSUA_DefinitionCountry,
													FSUA_DefinitionLanguage,
													FSUA_DefinitionYear,
													FSUA_DefinitionVideoFilms }),
									new Section(
											R.string.menu_video_serials,
											"video/serials/",
											null,
											new Definition[] {
													FSUA_DefinitionMood,
													FSUA_DefinitionQuality,
													FSUA_DefinitionCountry,
													FSUA_DefinitionLanguage,
													FSUA_DefinitionYear,
													FSUA_DefinitionVideoFilms }),
									new Section(
											R.string.menu_video_mult,
											"video/cartoons/",
											null,
											new Definition[] {
													FSUA_DefinitionMood,
													FSUA_DefinitionQuality,
													FSUA_DefinitionCountry,
													FSUA_DefinitionLanguage,
													FSUA_DefinitionYear,
													FSUA_DefinitionVideoFilms }),
									new Section(
											R.string.menu_video_mult_serials,
											"video/cartoonserials/",
											null,
											new Definition[] {
													FSUA_DefinitionMood,
													FSUA_DefinitionQuality,
													FSUA_DefinitionCountry,
													FSUA_DefinitionLanguage,
													FSUA_DefinitionYear,
													FSUA_DefinitionVideoFilms }),
									new Section(
											R.string.menu_video_show,
											"video/tvshow/",
											null,
											new Definition[] {
													FSUA_DefinitionQuality,
													FSUA_DefinitionCountry,
													FSUA_DefinitionLanguage }),
									new Section(
											R.string.menu_video_clips,
											"video/clips/",
											null,
											new Definition[] {
													FSUA_DefinitionTypeMusic,
													FSUA_DefinitionQuality,
													FSUA_DefinitionCountry,
													FSUA_DefinitionYear }),
									new Section(
											R.string.menu_video_concert,
											"video/concerts/",
											null,
											new Definition[] {
													FSUA_DefinitionTypeMusic,
													FSUA_DefinitionQuality,
													FSUA_DefinitionCountry,
													FSUA_DefinitionYear }) }),
					new GroupSection(
							TypeContent.audio,
							true,
							new Section[] {
									new Section(
											R.string.menu_music_all,
											"audio/albums/",
											null,
											new Definition[] {
													FSUA_DefinitionTypeMusic,
													FSUA_DefinitionCountry,
													FSUA_DefinitionYear }),
									new Section(
											R.string.menu_music_singl,
											"audio/singles/",
											null,
											new Definition[] {
													FSUA_DefinitionTypeMusic,
													FSUA_DefinitionCountry,
													FSUA_DefinitionYear }),
									new Section(
											R.string.menu_music_collections,
											"audio/collections/",
											null,
											new Definition[] {
													FSUA_DefinitionTypeMusic,
													FSUA_DefinitionCountry,
													FSUA_DefinitionYear }),
									new Section(
											R.string.menu_music_ost,
											"audio/soundtracks/",
											null,
											new Definition[] {
													FSUA_DefinitionCountry,
													FSUA_DefinitionYear }), }),
					new GroupSection(
							TypeContent.text,
							false,
							new Section[] {
									new Section(
											R.string.menu_text_fiction,
											"texts/fiction/",
											null,
											new Definition[] {
													FSUA_DefinitionLanguageText,
													FSUA_DefinitionYear }),
									new Section(
											R.string.menu_text_applied,
											"texts/other/",
											null,
											new Definition[] {
													FSUA_DefinitionLanguage,
													FSUA_DefinitionYear }),
									new Section(
											R.string.menu_text_magazine,
											"texts/journals/",
											null,
											new Definition[] {
													FSUA_DefinitionLanguage,
													FSUA_DefinitionYear }),
									new Section(
											R.string.menu_text_comix,
											"texts/comix/",
											null,
											new Definition[] {
													FSUA_DefinitionLanguage,
													FSUA_DefinitionYear }), }),
					new GroupSection(
							TypeContent.application,
							false,
							new Section[] {
									new Section(
											R.string.menu_app_game,
											"games/traditional/game_platform/Android/",
											null, null),}) },
					new Definition("", null, new Property[] {
							new Property("new", "по дате обновления"),
							new Property("rating", "по рейтингу"),
							new Property("year", "по году"), }), TypeEncoder.encode_utf),
			new Server(
					true,
					"TREE.TV",
					"лучшие фильмы в супер качестве",
					TypeServer.treetv,
					PreviewAll,
					PreviewAll,
					"http://tree.tv/",
					"[U]default/index?[C][O][FP]&page=[P]&type=big_list",
					"[U][SP]/page/[P]", null, "", "[U][A]", "film?{s}",
					"{s}", "search/index/index/usersearch/{s}", "&sortType={s}",
					"",
					new GroupSection[] {
							new GroupSection(
									TypeContent.video,
									false,
									new Section[] {
											new Section(
													R.string.menu_alllist,
													"",
													null,
													new Definition[] {
															TREE_DefinitionCountry,
															TREE_DefinitionCategory }),
											new Section(
													R.string.menu_video_films,
													"nameforhref=films",
													null,
													new Definition[] {
															TREE_DefinitionCountry,
															TREE_DefinitionCategory }),
											new Section(
													R.string.menu_video_serials,
													"nameforhref=ser",
													null,
													new Definition[] {
															TREE_DefinitionCountry,
															TREE_DefinitionCategory }),
											new Section(
													R.string.menu_video_mult,
													"nameforhref=mult",
													null,
													new Definition[] {
															TREE_DefinitionCountry,
															TREE_DefinitionCategory }) }), },
					new Definition("", null, new Property[] {
							new Property("new", "по дате обновления"),
							new Property("prosmotr", "по просмотрам"),
							new Property("rait", "по рейтингу") }),
					TypeEncoder.encode_utf),

			new Server(
					true,
					"MOLOT.TV",
					"новинки кинопроката",
					TypeServer.molot,
					PreviewAll,
					PreviewAll,
					"http://molot.tv/",
					"[U][C]?[P][O][FP]",
					"[U]search?[SP]",
					null,
					"",
					"[U][A]",
					"{s}",
					"&p={s}",
					"title={s}&method=title",
					"&sort={s}",
					"",

					new GroupSection[] {
							new GroupSection(
									TypeContent.video,
									false,
									new Section[] {
											new Section(R.string.menu_new,
													"novelty", null, null),
											new Section(
													R.string.menu_video_films,
													"movie",
													null,
													new Definition[] {
															MOLOT_DefinitionCountry,
															MOLOT_DefinitionCategory }),
											new Section(
													R.string.menu_video_serials,
													"serial",
													null,
													new Definition[] {
															MOLOT_DefinitionCountry,
															MOLOT_DefinitionCategory }),
											new Section(
													R.string.menu_video_mult,
													"cartoon",
													null,
													new Definition[] {
															MOLOT_DefinitionCountry,
															MOLOT_DefinitionCategory }),
											new Section(R.string.menu_best,
													"best", null, null), }), },
					new Definition("", null, new Property[] {
							new Property("date", "по дате премьеры"),
							new Property("popular", "по популярности"),
							new Property("rate", "по рейтингу") }), TypeEncoder.encode_utf),

			new Server(
					true,
					"7BA",
					"огромный файлообменник",
					TypeServer.ba7,
					PreviewAll,
					PreviewAll,
					"http://www.7ba.ru/",
					"[U][C][P]?stheme=touch",
					"[U]ex/search/[P]?[SP]",
					"[U]ex/search/[P]?[SP][SC]",
					"[U][A]?[P]",
					"[U][A]",
					"{s}",
					"{s}/",
					"request={s}&extype=all&exwhere=all&exall=0&porno=0",
					"",
					"",

					new GroupSection[] {
							new GroupSection(
									TypeContent.video,
									false,
									new Section[] {
											new Section(
													R.string.menu_video_films_mp4,
													"ex/catalog/18/", null, null),
											new Section(
													R.string.menu_video_films_avi,
													"ex/catalog/17/",
													"&extype=3", null),
											new Section(
													R.string.menu_video_films_3gp,
													"ex/catalog/16/",
													"&extype=3", null),

											new Section(
													R.string.menu_video_serials_ru,
													"ex/catalog/131/",
													"&extype=3", null),
											new Section(
													R.string.menu_video_serials_eng,
													"ex/catalog/132/",
													"&extype=3", null),
											new Section(R.string.menu_video_doc,
													"ex/catalog/166/",
													"&extype=3", null),

											new Section(R.string.menu_video_mult,
													"ex/catalog/14/",
													"&extype=3", null),
											new Section(
													R.string.menu_video_anime,
													"ex/catalog/136/",
													"&extype=3", null),

											new Section(
													R.string.menu_video_clips,
													"ex/catalog/37/",
													"&extype=3", null),

											new Section(R.string.menu_other,
													"ex/catalog/12/",
													"&extype=3", null),
											new Section(R.string.menu_video_fun,
													"ex/catalog/15/",
													"&extype=3", null),
											new Section(
													R.string.menu_video_genre_erotic,
													"ex/catalog/13/",
													"&extype=3", null) }),
							new GroupSection(
									TypeContent.audio,
									true,
									new Section[] {
											new Section(
													R.string.menu_music_album,
													"ex/catalog/40/",
													"&extype=2", null),
											new Section(
													R.string.menu_music_tracks,
													"ex/catalog/102/",
													"&extype=2", null),

											new Section(
													R.string.menu_music_mult,
													"ex/catalog/26/",
													"&extype=2", null),

											new Section(
													R.string.menu_music_films,
													"ex/catalog/25/",
													"&extype=2", null),

											new Section(R.string.menu_other,
													"ex/catalog/24/",
													"&extype=2", null),

											new Section(
													R.string.menu_music_thread,
													"ex/catalog/103/",
													"&extype=2", null) }),

							new GroupSection(
									TypeContent.text,
									false,
									new Section[] {
											new Section(R.string.menu_other,
													"ex/catalog/43/", null, null),
											new Section(
													R.string.menu_music_books,
													"ex/catalog/101/", null, null), }),

							new GroupSection(
									TypeContent.application,
									false,
									new Section[] {
											new Section(
													R.string.menu_app_game,
													"ex/catalog/32/",
													"&extype=4", null),
											new Section(
													R.string.menu_app_photo,
													"ex/catalog/150/",
													"&extype=4", null),
											new Section(
													R.string.menu_app_inet,
													"ex/catalog/148/",
													"&extype=4", null),

											new Section(
													R.string.menu_app_launcher,
													"ex/catalog/145/",
													"&extype=4", null),
											new Section(
													R.string.menu_app_office,
													"ex/catalog/144/",
													"&extype=4", null),
											new Section(
													R.string.menu_app_multimedia,
													"ex/catalog/143/",
													"&extype=4", null),
											new Section(
													R.string.menu_app_system,
													"ex/catalog/141/",
													"&extype=4", null),
											new Section(R.string.menu_app_wall,
													"ex/catalog/140/",
													"&extype=4", null),
											new Section(
													R.string.menu_app_widget,
													"ex/catalog/139/",
													"&extype=4", null),

											new Section(R.string.menu_other,
													"ex/catalog/138/",
													"&extype=4", null), }) }, null,
					TypeEncoder.encode_utf),
			new Server(
					true,
					"UAKINO.NET",
					"украинский видео сервис",
					TypeServer.uakino,
					PreviewAll,
					PreviewAll,
					"http://uakino.net/",
					"[U][C]?[P][O]",
					"[U]search_result.php?[SP][P]",
					null,
					"[U]category/[A]?[P]",
					"[U][A]",
					"video/{s}",
					"&offset={s}",
					"&search_id={s}",
					"&order={s}",
					"",

					new GroupSection[] { new GroupSection(
							TypeContent.video,
							false,
							new Section[] {
									new Section(R.string.menu_video_films_2014,
											"category/video/5178", null, null),
									new Section(R.string.menu_video_films_2013,
											"category/video/2323", null, null),
									new Section(R.string.menu_video_films_2012,
											"category/video/900", null, null),
									new Section(R.string.menu_video_films_2011,
											"category/video/134", null, null),
									new Section(R.string.menu_video_films_2010,
											"category/video/55", null, null),
									new Section(
											R.string.menu_video_films_to2010,
											"category/video/53", null, null),

									new Section(R.string.menu_video_films_ussr,
											"category/video/56", null, null),
									new Section(R.string.menu_video_films_ru,
											"category/video/57", null, null),
									new Section(R.string.menu_video_films_india,
											"category/video/58", null, null),
									new Section(
											R.string.menu_video_films_original,
											"category/video/1729", null, null),

									new Section(R.string.menu_video_serials_ru,
											"category/video/67", null, null),
									new Section(
											R.string.menu_video_serials_eng,
											"category/video/66", null, null),
									new Section(
											R.string.menu_video_mult_serials,
											"category/video/60", null, null),
									new Section(R.string.menu_video_mult_ussr,
											"category/video/61", null, null),
									new Section(R.string.menu_video_mult_ru,
											"category/video/62", null, null),
									new Section(R.string.menu_video_mult_eng,
											"category/video/63", null, null),
									new Section(
											R.string.menu_video_mult_original,
											"category/video/1730", null, null),

									new Section(R.string.menu_video_anime,
											"category/video/85", null, null),
									new Section(R.string.menu_video_show,
											"category/video/397", null, null),

							}), }, new Definition("", null, new Property[] {
							new Property("date", "по дате"),
							new Property("rating", "по рейтингу"),
							new Property("views", "по просмотрам") }),
					TypeEncoder.encode_utf),

			new Server(
					true,
					"KINO-LIVE",
					"выбирай и смотри online",
					TypeServer.kinolive,
					PreviewAll,
					PreviewAll,
					"http://kino-live.org/",
					"[U][C]/page/[P]/",
					"[U]?[SP]&search_start=[P]",
					null,
					"",
					"[A]",
					"{s}",
					"{s}",
					"do=search&full_search=0&result_from=1&subaction=search&story={s}",
					"{s}",
					"",

					new GroupSection[] { new GroupSection(
							TypeContent.video,
							false,
							new Section[] {
									new Section(R.string.menu_alllist,
											"lastnews", null, null),
									new Section(R.string.menu_video_anime,
											"anime", null, null),

									new Section(R.string.menu_video_genre_action,
											"boevyki-onlajn", null, null),
									new Section(R.string.menu_video_genre_western,
											"vestern", null, null),
									new Section(R.string.menu_video_genre_drama,
											"dramyi-online", null, null),
									new Section(R.string.menu_video_doc,
											"dokumentalnyie-onlajn", null, null),

									new Section(R.string.menu_video_genre_child,
											"filmy-dlia-detei",
											null, null),
									new Section(
											R.string.menu_video_genre_detective,
											"detektivyi-onlajn", null, null),

									new Section(R.string.menu_video_genre_history,
											"istorycheskye-online", null, null),

									new Section(R.string.menu_video_genre_comedy,
											"komedyy-onlajn", null, null),

									new Section(R.string.menu_video_genre_crime,
											"kriminal", null, null),

									new Section(
											R.string.menu_video_genre_melodrama,
											"melodramy-onlajn", null, null),

									new Section(R.string.menu_video_mult,
											"multiki-onlajn", null, null),
									new Section(
											R.string.menu_video_mult_serials,
											"multseryaly-onlain", null, null),
									new Section(
											R.string.menu_video_genre_adventure,
											"pryklyuchenyya-online", null, null),
									new Section(R.string.menu_video_genre_war,
											"pro-voinu", null, null),
									new Section(R.string.menu_video_genre_sport,
											"pro-sport-onlajn", null, null),

									new Section(R.string.menu_video_genre_family,
											"semeinoe-kino", null, null),

									new Section(R.string.menu_video_serials_ru,
											"seryalyi-onlajn/russkie-serialy",
											null, null),
									new Section(
											R.string.menu_video_serials_eng,
											"seryalyi-onlajn/zarubezhnye-serialy",
											null, null),

									new Section(R.string.menu_video_show,
											"teleshou-onlain", null, null),

									new Section(
											R.string.menu_video_genre_thriller,
											"triller-online", null, null),
									new Section(R.string.menu_video_genre_horror,
											"uzhasy-onlajn", null, null),

									new Section(
											R.string.menu_video_genre_fantastic,
											"fantastyka-onlajn", null, null),
									new Section(
											R.string.menu_video_genre_fantasy,
											"fentezi-online", null, null),
									new Section(
											R.string.menu_video_genre_erotic,
											"erotika-online", null, null), }), }, null,
					TypeEncoder.encode_1251),

			new Server(
					true,
					"NOWFILMS.RU",
					"смотри кино прямо сейчас",
					TypeServer.nowfilms,
					PreviewAll,
					PreviewAll,
					"http://nowfilms.ru/",
					"[U][C]/page/[P]/",
					"[U]?[SP]&search_start=[P]",
					null,
					"",
					"[A]",
					"{s}",
					"{s}",
					"do=search&subaction=search&full_search=0&result_num=10&story={s}",
					"{s}",
					"",

					new GroupSection[] { new GroupSection(
							TypeContent.video,
							false,
							new Section[] {
									new Section(R.string.menu_alllist, "", null,
											null),
									new Section(R.string.menu_video_films,
											"films/", null, null),
									new Section(R.string.menu_video_serials,
											"serial/", null, null),
									new Section(R.string.menu_video_show,
											"dokumentalnyy/", null, null),
									new Section(R.string.menu_video_mult,
											"multfilm/", null, null),
									new Section(R.string.menu_video_anime, "anime/",
											null, null), }), }, null,
					TypeEncoder.encode_1251),

			new Server(
					true,
					"FILMS-ONLINE.COM.UA",
					"кино в отличном качестве",
					TypeServer.filmsonline,
					PreviewAll,
					PreviewAll,
					"http://films-online.com.ua/",
					"[U][C][P]",
					"[U][P]?[SP]",
					null,
					"",
					"[A]",
					"{s}",
					"page/{s}/",
					"s={s}",
					"",
					"",

					new GroupSection[] { new GroupSection(
							TypeContent.video,
							false,
							new Section[] {
									new Section(R.string.menu_alllist, "", null,
											null),
									new Section(R.string.menu_video_films_2014,
											"tag/filmy-2014/", null, null),
									new Section(R.string.menu_video_films_2013,
											"/tag/filmy-2013/", null, null),
									new Section(R.string.menu_video_films_2012,
											"/tag/2012/", null, null),
									new Section(R.string.menu_video_films_2011,
											"/tag/2011/", null, null),
									new Section(R.string.menu_video_films_2010,
											"/tag/2010/", null, null),

									new Section(R.string.menu_new,
											"/novinki-kino/", null, null),
									new Section(R.string.menu_video_genre_action,
											"/boeviki/", null, null),
									new Section(R.string.menu_video_genre_comedy,
											"/komedii/", null, null),
									new Section(R.string.menu_video_genre_drama,
											"/drami/", null, null),
									new Section(R.string.menu_video_genre_melodrama,
											"/melodrami/", null, null),
									new Section(
											R.string.menu_video_genre_fantastic,
											"/fantastika/", null, null),

									new Section(R.string.menu_video_genre_thriller,
											"/trilleri/", null, null),
									new Section(R.string.menu_video_genre_horror,
											"/uzasi/", null, null),
									new Section(
											R.string.menu_video_genre_detective,
											"/detektivi/", null, null),
									new Section(
											R.string.menu_video_genre_adventure,
											"/prikluchenia/", null, null),
									new Section(R.string.menu_video_genre_crime,
											"/kriminal/", null, null),
									new Section(R.string.menu_video_short, "/short/",
											null, null),

									new Section(R.string.menu_video_genre_family,
											"/semeinie/", null, null),
									new Section(R.string.menu_video_films_ru,
											"/otechestvenie/", null, null),
									new Section(R.string.menu_video_mult,
											"/multfilmi/", null, null),
									new Section(R.string.menu_video_genre_fantasy,
											"/fentesi/", null, null),
									new Section(R.string.menu_video_doc,
											"/dokumentalnie/", null, null),
									new Section(R.string.menu_video_genre_western,
											"/vestern/", null, null),

									new Section(
											R.string.menu_video_genre_biography,
											"/biograficheskie/", null, null),
									new Section(R.string.menu_video_genre_history,
											"/istoricheskie/", null, null),
									new Section(R.string.menu_video_genre_war,
											"/voenie/", null, null),

									new Section(R.string.menu_video_genre_mistic,
											"/mistika/", null, null),
									new Section(R.string.menu_video_genre_sport,
											"/sport-2/", null, null), }), }, null,
					TypeEncoder.encode_utf),

			new Server(
					true,
					"MY-HIT.ORG",
					"суперкаталог фильмов",
					TypeServer.my_hit,
					PreviewAll,
					PreviewAll,
					"http://my-hit.org/",
					"[U]film/[C][FP]?[P][O]",
					"[U][SP][P]",
					null,
					"",
					"[A]",
					"{s}",
					"&p={s}",
					"search/?q={s}",
					"&s={s}",
					"",

					new GroupSection[] { new GroupSection(TypeContent.video,
							false, new Section[] {
									new Section(R.string.menu_alllist, "",
											null, new Definition[] {
													MYHIT_Quality,
													MYHIT_DefinitionCountry }),
									new Section(R.string.menu_video_genre_animation,
											"a5/", null, null),
									new Section(
											R.string.menu_video_genre_biography,
											"av/", null, null),
									new Section(R.string.menu_video_genre_action,
											"ab/", null, null),
									new Section(R.string.menu_video_genre_western,
											"az/", null, null),
									new Section(R.string.menu_video_genre_war,
											"at/", null, null),
									new Section(
											R.string.menu_video_genre_detective,
											"aj/", null, null),
									new Section(R.string.menu_video_genre_child,
											"a2/", null, null),
									new Section(R.string.menu_video_doc, "ag/", null,
											null),
									new Section(R.string.menu_video_genre_drama,
											"ad/", null, null),
									new Section(R.string.menu_video_genre_history,
											"aq/", null, null),
									new Section(R.string.menu_video_genre_comedy,
											"a6/", null, null),
									new Section(R.string.menu_video_genre_crime,
											"af/", null, null),
									new Section(
											R.string.menu_video_genre_melodrama,
											"al/", null, null),
									new Section(R.string.menu_video_genre_mistic,
											"ak/", null, null),
									new Section(R.string.menu_video_genre_music,
											"a8/", null, null),
									new Section(R.string.menu_video_mult, "a9/",
											null, null),
									new Section(R.string.menu_video_genre_music,
											"ac/", null, null),
									new Section(
											R.string.menu_video_genre_adventure,
											"a1/", null, null),
									new Section(
											R.string.menu_video_genre_psihology,
											"a1b/", null, null),
									new Section(R.string.menu_other, "a2k/", null,
											null),
									new Section(
											R.string.menu_video_genre_romantic,
											"a18/", null, null),
									new Section(R.string.menu_video_genre_family,
											"a3/", null, null),
									new Section(R.string.menu_video_genre_sport,
											"ap/", null, null),
									new Section(
											R.string.menu_video_genre_thriller,
											"ai/", null, null),
									new Section(R.string.menu_video_genre_horror,
											"ah/", null, null),
									new Section(
											R.string.menu_video_genre_fantastic,
											"aa/", null, null),
									new Section(R.string.menu_video_genre_fantasy,
											"a7/", null, null),
									new Section(R.string.menu_video_genre_erotic,
											"a1p/", null, null), }), }, new Definition("", null, new Property[] {
							new Property("", "по дате добавл. файлов"),
							new Property("21", "по дате релиза"),
							new Property("17", "по дате добавления"),
							new Property("19", "по дате обновления") }),
					TypeEncoder.encode_utf),

			new Server(
					true,
					"HD-720.UCOZ.RU",
					"большой каталог фильмов в HD",
					TypeServer.hd720,
					PreviewAll,
					PreviewAll,
					"http://hd-720.ucoz.ru/",
					"[U][C]-[P]-[O]",
					"[U]load/?[SP]",
					null,
					"",
					"[A]",
					"{s}",
					"{s}",
					"query={s}&a=2",
					"{s}",
					"",

					new GroupSection[] { new GroupSection(
							TypeContent.video,
							false,
							new Section[] {
									new Section(R.string.menu_new,
											"load/novinki/29", null, null),
									new Section(R.string.menu_video_serials,
											"load/serialy/26", null, null),
									new Section(R.string.menu_video_genre_horror,
											"load/uzhasy/16", null, null),
									new Section(R.string.menu_video_genre_action,
											"load/boevik/2", null, null),
									new Section(R.string.menu_video_genre_comedy,
											"load/komedija/4", null, null),
									new Section(
											R.string.menu_video_genre_detective,
											"load/detektiv/5", null, null),
									new Section(
											R.string.menu_video_genre_thriller,
											"load/triller/10", null, null),
									new Section(
											R.string.menu_video_genre_melodrama,
											"load/melodrama/6", null, null),
									new Section(
											R.string.menu_video_genre_fantastic,
											"load/fantastika/19", null, null),
									new Section(
											R.string.menu_video_genre_adventure,
											"load/prikljuchenija/11", null, null),
									new Section(R.string.menu_video_genre_history,
											"load/istorija/13", null, null),
									new Section(R.string.menu_video_genre_crime,
											"load/kriminal/3", null, null),
									new Section(R.string.menu_video_genre_fantasy,
											"load/fehntezi/8", null, null),
									new Section(R.string.menu_video_genre_sport,
											"load/sport/9", null, null),
									new Section(R.string.menu_video_genre_family,
											"load/semejnyj/12", null, null),
									new Section(
											R.string.menu_video_genre_biography,
											"load/biografija/14", null, null),
									new Section(R.string.menu_video_genre_music,
											"load/mjuzikl/15", null, null),
									new Section(R.string.menu_video_genre_western,
											"load/vestern/17", null, null),
									new Section(R.string.menu_video_genre_military,
											"load/voennyj/18", null, null),
									new Section(R.string.menu_video_doc,
											"load/dokumentalnyj/21", null, null),
									new Section(R.string.menu_video_genre_child,
											"load/detskij/22", null, null),
									new Section(R.string.menu_video_anime,
											"load/anime/25", null, null),
									new Section(R.string.menu_video_mult,
											"load/multfilm/24", null, null),
									new Section(R.string.menu_video_mult_serials,
											"load/multserialy/27", null, null),
									new Section(R.string.menu_video_show,
											"load/tv_i_veb_shou/28", null, null), }), },
					new Definition("", null, new Property[] { new Property("2", "по дате добавления"),
							new Property("6", "по рейтингу"),
							new Property("12", "по просмотрам"),
							new Property("8", "по комментариям"),
							new Property("3", "по названию") }, false),
					TypeEncoder.none),
			new Server(
					true,
					"CINEMA-HD",
					"фильмы в HD качестве",
					TypeServer.cinemahd,
					PreviewAll,
					PreviewAll,
					"http://cinema-hd.ru/",
					"[U][C][P]",
					"[U]board/?[SP]",
					null,
					"",
					"[A]",
					"{s}",
					"-{s}",
					"&query={s}&a=2",
					"{s}",
					"",

					new GroupSection[] { new GroupSection(
							TypeContent.video,
							false,
							new Section[] {
									new Section(R.string.menu_alllist, "board/0",
											null, null),
									new Section(R.string.menu_video_genre_comedy,
											"board/komedii_hd/1", null, null),
									new Section(R.string.menu_video_genre_action,
											"board/boeviki_hd/2", null, null),
									new Section(
											R.string.menu_video_genre_thriller,
											"board/trillery_hd/3", null, null),
									new Section(R.string.menu_video_genre_drama,
											"board/dramy_hd/4", null, null),
									new Section(R.string.menu_video_genre_horror,
											"board/uzhasy_hd/5", null, null),
									new Section(
											R.string.menu_video_genre_fantastic,
											"board/fantastika_hd/7", null, null),
									new Section(R.string.menu_video_genre_fantasy,
											"board/fehntehzi_hd/12", null, null),
									new Section(
											R.string.menu_video_genre_adventure,
											"board/prikljuchenija_hd/8", null, null),
									new Section(R.string.menu_video_genre_sport,
											"board/teleshou_hd/19", null, null),
									new Section(
											R.string.menu_video_genre_psihology,
											"board/psikhologicheskie_filmy_hd/9", null,
											null),
									new Section(R.string.menu_video_genre_war,
											"board/voennye_filmy_hd/10", null, null),
									new Section(R.string.menu_video_films_ru,
											"board/rossijskie_filmy_hd/6", null, null),
									new Section(R.string.menu_video_mult,
											"board/multfilmy_hd/11", null, null),
									new Section(R.string.menu_video_mult_serials,
											"board/multserialy_hd/21", null, null),
									new Section(R.string.menu_video_genre_history,
											"board/istoricheskie_filmy_hd/13", null,
											null),
									new Section(R.string.menu_video_doc,
											"board/dokumentalnye_filmy_hd/14", null,
											null),
									new Section(R.string.menu_video_serials,
											"board/serialy_hd/15", null, null),
									new Section(R.string.menu_video_short,
											"board/korotkometrazhki_hd/20", null,
											null),
									new Section(R.string.menu_video_anime,
											"board/animeh_hd/16", null, null),
									new Section(R.string.menu_video_goblin,
											"board/filmy_v_perevode_goblina/18", null,
											null),
									new Section(R.string.menu_video_show,
											"board/teleshou_hd/17", null, null), }), },
					null, TypeEncoder.none),

			new Server(
					true,
					"STEPASHKA",
					"огромная база видео-контента",
					TypeServer.stepashka,
					PreviewAll,
					PreviewAll,
					"http://online.stepashka.com/",
					"[U][C][FP][FK]page/[P]/",
					"[U]index.php?[SP]&search_start=[P]",
					null,
					"",
					"[A]",
					"{s}",
					"{s}",
					"do=search&full_search=0&result_from=1&subaction=search&story={s}",
					"{s}",
					"",

					new GroupSection[] { new GroupSection(TypeContent.video, false,
							new Section[] {
									new Section(R.string.menu_alllist, "", null, null),
									new Section(R.string.menu_video_films, "filmy/",
											null, new Definition[] { STEPASHKA_DefinitionCategoryFilms }),
									new Section(R.string.menu_video_serials,
											"serialy/", null, new Definition[] { STEPASHKA_DefinitionCategorySerials }),
									new Section(R.string.menu_video_doc,
											"dokumentalenye/", null, null), }), },
					null, TypeEncoder.encode_utf),

			new Server(
					true,
					"EKRANKA",
					"один из самых крупных кинотеатров",
					TypeServer.ekranka,
					PreviewAll,
					PreviewAll,
					"http://ekranka.tv/",
					"[U][C][FP]?[P][O]",
					"[U]videosearch?[P][SP]",
					null,
					"",
					"[U][A]",
					"{s}",
					"&page={s}",
					"&match={s}",
					"{s}",
					"",

					new GroupSection[] { new GroupSection(
							TypeContent.video,
							false,
							new Section[] {
									new Section(R.string.menu_alllist, "videos",
											null, new Definition[] {
													EKRANKA_DefinitionCategory }),

									new Section(R.string.menu_video_films,
											"videos/film", null, new Definition[] {
													EKRANKA_DefinitionCategory }),

									new Section(R.string.menu_video_serials,
											"videos/serial", null, new Definition[] {
													EKRANKA_DefinitionCategory }),

									new Section(R.string.menu_video_mult,
											"videos/multfilm", null, new Definition[] {
													EKRANKA_DefinitionCategory }),
									new Section(R.string.menu_video_anime,
											"videos/anime", null, new Definition[] {
													EKRANKA_DefinitionCategory }),
									new Section(R.string.menu_video_show,
											"videos/peredacha", null, new Definition[] {
													EKRANKA_DefinitionCategory }),
									new Section(R.string.menu_video_concert,
											"videos/koncert", null, new Definition[] {
													EKRANKA_DefinitionCategory }),
									new Section(R.string.menu_video_learn,
											"videos/treining", null, new Definition[] {
													EKRANKA_DefinitionCategory }),
									new Section(R.string.menu_video_spectacl,
											"videos/spektakl", null, new Definition[] {
													EKRANKA_DefinitionCategory }), }) }, new Definition("", null, new Property[] {
							new Property("", "по времени выхода"),
							new Property("&order=update", "по времени обновления"),
							new Property("&order=rate", "по рейтингу"),
							new Property("&order=name", "по названию") }, false),
					TypeEncoder.encode_1251),

			new Server(
					true,
					"BASKINO",
					"лучшие фильмы в HD качестве",
					TypeServer.baskino,
					PreviewAll,
					PreviewAll,
					"http://baskino.com/",
					"[U][C][P][O]",
					"[U]?do=search&subaction=search&actors_only=0&full_search=0&search_start={s}[SP]",
					null,
					"",
					"[U][A]",
					"{s}",
					"page/{s}/",
					"&story={s}",
					"",
					"",

					new GroupSection[] { new GroupSection(
							TypeContent.video,
							false,
							new Section[] {
									new Section(R.string.menu_alllist, "", null,
											null),
									new Section(R.string.menu_video_serials,
											"serial/", null, null),
									new Section(
											R.string.menu_video_genre_karate,
											"films/boevie-iskustva/", null, null),
									new Section(
											R.string.menu_video_genre_biography,
											"films/biograficheskie/", null, null),
									new Section(R.string.menu_video_genre_action,
											"films/boeviki/", null, null),
									new Section(R.string.menu_video_genre_western,
											"films/vesterny/", null, null),
									new Section(
											R.string.menu_video_genre_military,
											"films/voennye/", null, null),
									new Section(
											R.string.menu_video_genre_detective,
											"/films/detektivy/", null, null),
									new Section(R.string.menu_video_genre_drama,
											"films/dramy/", null, null),
									new Section(R.string.menu_video_genre_history,
											"films/istoricheskie/", null, null),
									new Section(R.string.menu_video_genre_comedy,
											"films/komedii/", null, null),
									new Section(R.string.menu_video_genre_crime,
											"films/kriminalnye/", null, null),
									new Section(
											R.string.menu_video_genre_melodrama,
											"films/melodramy/", null, null),
									new Section(R.string.menu_video_mult,
											"films/multfilmy/", null, null),
									new Section(R.string.menu_video_genre_music,
											"films/myuzikly/", null, null),
									new Section(
											R.string.menu_video_genre_adventure,
											"films/priklyuchencheskie/", null, null),
									new Section(R.string.menu_video_films_ru,
											"films/russkie/", null, null),
									new Section(R.string.menu_video_genre_family,
											"films/semeynye/", null, null),
									new Section(R.string.menu_video_genre_sport,
											"films/sportivnye/", null, null),
									new Section(
											R.string.menu_video_genre_thriller,
											"films/trillery/", null, null),
									new Section(R.string.menu_video_genre_horror,
											"films/uzhasy/", null, null),
									new Section(
											R.string.menu_video_genre_fantastic,
											"films/fantasticheskie/", null, null),
									new Section(R.string.menu_video_films_mobile,
											"mobile/", null, null), }), }, null,
					TypeEncoder.encode_utf),

			new Server(
					true,
					"24KADRA",
					"гид в мире кино",
					TypeServer.kadra24,
					PreviewAll,
					PreviewList,
					"http://24kadra.com/",
					"[U][C][P]",
					"[U]?[SP]",
					null,
					"",
					"[U][A]",
					"{s}",
					"page/{s}/",
					"&s={s}",
					"",
					"",

					new GroupSection[] { new GroupSection(
							TypeContent.video,
							false,
							new Section[] {
									new Section(R.string.menu_alllist, "", null,
											null),
									new Section(R.string.menu_video_genre_action,
											"category/boevik/", null, null),
									new Section(
											R.string.menu_video_genre_detective,
											"category/detektiv/", null, null),
									new Section(R.string.menu_video_doc,
											"category/dokumentalnyj/", null, null),
									new Section(R.string.menu_video_genre_drama,
											"category/dramma/", null, null),
									new Section(R.string.menu_video_genre_history,
											"category/istoricheskij/", null, null),
									new Section(R.string.menu_video_genre_comedy,
											"category/komediya/", null, null),
									new Section(R.string.menu_video_genre_crime,
											"category/kriminal/", null, null),
									new Section(
											R.string.menu_video_genre_melodrama,
											"category/melodramma/", null, null),
									new Section(R.string.menu_video_mult,
											"category/multfilm/", null, null),
									new Section(
											R.string.menu_video_genre_adventure,
											"category/preklyucheniya/", null, null),
									new Section(R.string.menu_video_genre_family,
											"category/semejnyj/", null, null),
									new Section(
											R.string.menu_video_genre_thriller,
											"category/triller/", null, null),
									new Section(R.string.menu_video_genre_horror,
											"category/uzhasy/", null, null),
									new Section(
											R.string.menu_video_genre_fantastic,
											"category/fantastika/", null, null),
									new Section(R.string.menu_video_genre_mistic,
											"category/mistika/", null, null),
									new Section(R.string.menu_video_genre_music,
											"category/muzykalnyj/", null, null),
									new Section(R.string.menu_video_films_ru,
											"category/otechestvennyj/", null, null),
									new Section(R.string.menu_video_genre_fantasy,
											"category/fentezi/", null, null),
									new Section(R.string.menu_video_serials,
											"category/serial/", null, null),
									new Section(R.string.menu_video_genre_sport,
											"category/sport/", null, null),
									new Section(R.string.menu_video_genre_parody,
											"category/parodiya/", null, null),
									new Section(
											R.string.menu_video_genre_military,
											"category/voennyj/", null, null),
									new Section(R.string.menu_video_concert,
											"category/koncert/", null, null),
									new Section(R.string.menu_video_genre_humor,
											"category/yumor/", null, null),
									new Section(
											R.string.menu_video_genre_western,
											"category/vestrn/", null, null),
									new Section(R.string.menu_video_anime,
											"category/anime/", null, null),
									new Section(R.string.menu_video_films_india,
											"category/indians/", null, null),
									new Section(R.string.menu_video_genre_erotic,
											"category/erotika/", null, null), }), },
					null, TypeEncoder.encode_utf),

			new Server(
					true,
					"KINO-RAY",
					"фильмы и сериалы в HD",
					TypeServer.kinoray,
					PreviewAll,
					PreviewList,
					"http://www.kino-ray.com/",
					"[U][C][P]",
					"[U]?do=search&subaction=search&full_search=0&search_start={s}[SP]",
					null,
					"",
					"[U][A]",
					"{s}",
					"page/{s}/",
					"&story={s}",
					"",
					"",

					new GroupSection[] { new GroupSection(
							TypeContent.video,
							false,
							new Section[] {
									new Section(R.string.menu_alllist, "", null,
											null),

									new Section(R.string.menu_video_anime,
											"anime-online/", null, null),
									new Section(
											R.string.menu_video_genre_biography,
											"biografia-online/", null, null),
									new Section(R.string.menu_video_genre_action,
											"boeviki-online/", null, null),
									new Section(R.string.menu_video_genre_western,
											"vestern-online/", null, null),
									new Section(R.string.menu_video_genre_war,
											"voennye-online/", null, null),
									new Section(
											R.string.menu_video_genre_detective,
											"detektivy-online/", null, null),
									new Section(R.string.menu_video_doc,
											"dokumental-online/", null, null),
									new Section(R.string.menu_video_genre_drama,
											"drama-online/", null, null),
									new Section(R.string.menu_video_genre_history,
											"history-online/", null, null),
									new Section(R.string.menu_video_genre_comedy,
											"komedii-online/", null, null),
									new Section(R.string.menu_video_genre_crime,
											"kriminal-online/", null, null),
									new Section(
											R.string.menu_video_genre_melodrama,
											"melodramy-online/", null, null),
									new Section(R.string.menu_video_genre_mistic,
											"mistika-online/", null, null),
									new Section(R.string.menu_video_mult,
											"mult-online/", null, null),
									new Section(R.string.menu_video_genre_music,
											"mysikl-online/", null, null),
									new Section(
											R.string.menu_video_genre_adventure,
											"priklycheniya-online/", null, null),
									new Section(R.string.menu_video_genre_family,
											"semeinye-online/", null, null),
									new Section(R.string.menu_video_serials,
											"serialy-online/", null, null),
									new Section(R.string.menu_video_sport,
											"sport-online/", null, null),
									new Section(
											R.string.menu_video_genre_thriller,
											"trillers-online/", null, null),
									new Section(R.string.menu_video_show,
											"tv-shou-online/", null, null),
									new Section(R.string.menu_video_genre_horror,
											"uzhasy-online/", null, null),
									new Section(
											R.string.menu_video_genre_fantastic,
											"fantastika-online/", null, null),
									new Section(R.string.menu_video_genre_fantasy,
											"fantezi-online/", null, null), }), }, null,
					TypeEncoder.encode_1251),

			new Server(
					true,
					"1KINOBIG",
					"крупнейшая онлайн библиотека",
					TypeServer.kinobig,
					PreviewAll,
					PreviewAll,
					"http://1kinobig.ru/",
					"[U][C][P]",
					"[U]?do=search&subaction=search&full_search=0&search_start={s}[SP]",
					"[U]?do=search&subaction=search&full_search=0&search_start={s}[SP][SC]",
					"",
					"[U][A]",
					"{s}",
					"page/{s}/",
					"&story={s}",
					"",
					"",

					new GroupSection[] { new GroupSection(
							TypeContent.video,
							false,
							new Section[] {
									new Section(R.string.menu_alllist, "", null,
											null),

									new Section(R.string.menu_video_serials, "serial/",
											"&catlist[]=23", null),
									new Section(R.string.menu_video_genre_comedy,
											"comedy/", "&catlist[]=3", null),
									new Section(R.string.menu_video_genre_melodrama,
											"melodrama/", "&catlist[]=19", null),
									new Section(R.string.menu_video_genre_drama,
											"drama/", "&catlist[]=18", null),
									new Section(R.string.menu_video_genre_western,
											"western/", "&catlist[]=13", null),
									new Section(
											R.string.menu_video_genre_adventure,
											"adventure/", "&catlist[]=15", null),
									new Section(R.string.menu_video_genre_action,
											"insurgent/", "&catlist[]=2", null),
									new Section(R.string.menu_video_genre_war,
											"military/", "&catlist[]=7", null),
									new Section(
											R.string.menu_video_genre_detective,
											"detective/", "&catlist[]=4", null),
									new Section(
											R.string.menu_video_genre_thriller,
											"thriller/", "&catlist[]=5", null),
									new Section(R.string.menu_video_genre_crime,
											"crime/", "&catlist[]=6", null),
									new Section(R.string.menu_video_genre_mistic,
											"mystica/", "&catlist[]=8", null),
									new Section(R.string.menu_video_genre_horror,
											"horror/", "&catlist[]=9", null),
									new Section(
											R.string.menu_video_genre_fantastic,
											"fantastika/", "&catlist[]=14", null),
									new Section(R.string.menu_video_genre_fantasy,
											"fantasy/", "&catlist[]=10", null),
									new Section(R.string.menu_video_doc,
											"documentary/", "&catlist[]=17", null),
									new Section(R.string.menu_video_genre_history,
											"histori/", "&catlist[]=12", null),
									new Section(R.string.menu_video_mult,
											"multfilm/", "&catlist[]=16", null),
									new Section(R.string.menu_video_show,
											"tv-umor/", "&catlist[]=21", null),
									new Section(R.string.menu_video_genre_family,
											"family/", "&catlist[]=11", null),
									new Section(R.string.menu_video_sport,
											"sport/", "&catlist[]=20", null), }), }, null,
					TypeEncoder.encode_1251),

			new Server(
					true,
					"MYZUKA",
					"огромнейший архив музыки",
					TypeServer.myzuka,
					PreviewAll,
					PreviewAll,
					"http://www.myzuka.ru/",
					"[U][C][P]",
					"[U]Search?[SP]",
					null,
					"",
					"[U][A]",
					"{s}",
					"Page{s}",
					"&searchText={s}",
					"",
					"",

					new GroupSection[] { new GroupSection(
							TypeContent.audio,
							true,
							new Section[] {
									new Section(R.string.menu_alllist, "", null,
											null),

									new Section(R.string.menu_music_pop, "Genre/Pop/",
											null, null),
									new Section(R.string.menu_music_dance, "Genre/Dance/",
											null, null),
									new Section(R.string.menu_music_eurodance, "Genre/Eurodance/",
											null, null),
									new Section(R.string.menu_music_disco, "Genre/Disco/",
											null, null),
									new Section(R.string.menu_music_trance, "Genre/Trance/",
											null, null),
									new Section(R.string.menu_music_breakbeat, "Genre/Breakbeat/",
											null, null),
									new Section(R.string.menu_music_ambient, "Genre/Ambient/",
											null, null),
									new Section(R.string.menu_music_rap, "Genre/Rap/",
											null, null),
									new Section(R.string.menu_music_trance, "Genre/Trance/",
											null, null),
									new Section(R.string.menu_music_rock, "Genre/Rock/",
											null, null),
									new Section(R.string.menu_music_classicrock, "Genre/Classic%20Rock/",
											null, null),
									new Section(R.string.menu_music_hardrock, "Genre/Hard%20Rock/",
											null, null),
									new Section(R.string.menu_music_bluesrock, "Genre/Blues%20Rock/",
											null, null),
									new Section(R.string.menu_music_metal, "Genre/Metal/",
											null, null),
									new Section(R.string.menu_music_heavymetal, "Genre/Heavy%20Metal/",
											null, null),
									new Section(R.string.menu_music_blues, "Genre/Blues/",
											null, null),
									new Section(R.string.menu_music_jazz, "Genre/Jazz/",
											null, null),
									new Section(R.string.menu_music_punk, "Genre/Punk/",
											null, null),
									new Section(R.string.menu_music_funk, "Genre/Funk/",
											null, null),
									
									new Section(R.string.menu_music_folk, "Genre/Folk/",
											null, null),
									new Section(R.string.menu_music_reggae, "Genre/Reggae/",
											null, null),
									new Section(R.string.menu_music_estrada, "Genre/%DD%F1%F2%F0%E0%E4%E0/",
											null, null),

									}), }, null,
					TypeEncoder.encode_utf),

			new Server(
					true,
					"ETEXTLIB",
					"обширная электронная библиотека",
					TypeServer.etextlib,
					PreviewAll,
					PreviewAll,
					"http://etextlib.ru/",
					"[U]Book/[P]?genreFilter=[C][O]",
					"[U]Book/[P]?genreFilter=0[SP]",
					null,
					"",
					"[U]Book/Details/[A]",
					"{s}",
					"Index/{s}",
					"&titleFilter={s}", "{s}",
					"",

					new GroupSection[] {

					new GroupSection(
							TypeContent.text,
							false,
							new Section[] {
									new Section(R.string.menu_alllist, "0", null,
											null),
									new Section(R.string.menu_text_action, "98",
											null, null),
									new Section(R.string.menu_text_detectives,
											"101", null, null),
									new Section(R.string.menu_text_thrillers, "83",
											null, null),
									new Section(R.string.menu_text_child_edu,
											"150", null, null),
									new Section(R.string.menu_text_child_prose,
											"95", null, null),
									new Section(R.string.menu_text_child_fantastic,
											"161", null, null),
									new Section(R.string.menu_text_childadv,
											"142", null, null),
									new Section(R.string.menu_text_childverse,
											"135", null, null),
									new Section(R.string.menu_text_child_tale,
											"74", null, null),
									new Section(R.string.menu_text_sciculture,
											"106", null, null),
									new Section(R.string.menu_text_publicism, "79",
											null, null),
									new Section(R.string.menu_text_healf, "145",
											null, null),
									new Section(R.string.menu_text_db, "217", null,
											null),
									new Section(R.string.menu_text_internet, "214",
											null, null),
									new Section(R.string.menu_text_hard, "215", null,
											null),
									new Section(R.string.menu_text_os, "193", null,
											null),
									new Section(R.string.menu_text_programming,
											"108", null, null),
									new Section(R.string.menu_text_programs, "153",
											null, null),
									new Section(R.string.menu_text_love_history,
											"121", null, null),
									new Section(R.string.menu_text_love_short, "82",
											null, null),
									new Section(R.string.menu_text_love_action,
											"126", null, null),
									new Section(R.string.menu_text_love_modern,
											"114", null, null),
									new Section(R.string.menu_text_erotic, "138",
											null, null),
									new Section(R.string.menu_text_verse, "97", null,
											null),
									new Section(R.string.menu_text_prose_history,
											"90", null, null),
									new Section(R.string.menu_text_prose_classic,
											"84", null, null),
									new Section(R.string.menu_text_prose_modern,
											"75", null, null),
									new Section(R.string.menu_text_noculture, "86",
											null, null),
									new Section(R.string.menu_text_religion, "151",
											null, null),
									new Section(R.string.menu_text_ezo, "110", null,
											null),
									new Section(R.string.menu_text_guide, "130",
											null, null),
									new Section(R.string.menu_text_dict, "173", null,
											null),
									new Section(R.string.menu_text_directories,
											"156", null, null),
									new Section(R.string.menu_text_encyclopedia,
											"158", null, null),
									new Section(R.string.menu_text_fantastic_war,
											"71", null, null),
									new Section(R.string.menu_text_fantastic_hero,
											"111", null, null),
									new Section(R.string.menu_text_fantastic_detectiv,
											"118", null, null),
									new Section(R.string.menu_text_fantastic_space,
											"93", null, null),
									new Section(R.string.menu_text_fantastic_science,
											"76", null, null),
									new Section(R.string.menu_text_fantastic_social,
											"103", null, null),
									new Section(R.string.menu_text_horror, "94",
											null, null),
									new Section(R.string.menu_text_fantasy, "72",
											null, null), }), },
					new Definition("", null, new Property[] { new Property("", "по дате"),
							new Property("&sortby=Popularity", "по популярности"),
							new Property("&sortby=Feedback", "по обсуждениям") },
					false),
					TypeEncoder.encode_utf),

			new Server(
					true,
					"RULIT",
					"аудиокниги, электронная библиотека",
					TypeServer.rulit,
					PreviewAll,
					PreviewAll,
					"http://www.rulit.net/",
					"[U][C]all/[P]/[O]",
					"[U]programList.php?page=[P]&view=global[SP]",
					"[U]programList.php?page=[P]&view=global[SP][SC]",
					"", "[U][A]", "{s}", "{s}", "&search={s}", "{s}", "",
					new GroupSection[] {
							new GroupSection(
									TypeContent.audio,
									true,
									new Section[] {
											new Section(R.string.menu_alllist,
													"books/", null, null),
											new Section(
													R.string.menu_text_businessbooks,
													"tag/business-books/",
													"&category_id=128", null),
											new Section(
													R.string.menu_text_detectives,
													"tag/detectives/",
													"&category_id=1", null),
											new Section(
													R.string.menu_text_childrens,
													"tag/childrens/",
													"&category_id=14", null),
											new Section(
													R.string.menu_text_nonfiction,
													"tag/non-fiction/",
													"&category_id=97", null),
											new Section(
													R.string.menu_text_homefamily,
													"tag/home-family/",
													"&category_id=117", null),
											new Section(
													R.string.menu_text_dramaturgy,
													"tag/dramaturgy/",
													"&category_id=156", null),
											new Section(R.string.menu_text_other,
													"tag/other/",
													"&category_id=153", null),
											new Section(
													R.string.menu_text_sciculture,
													"tag/sci-culture/",
													"&category_id=175", null),
											new Section(
													R.string.menu_text_romance,
													"tag/romance/",
													"&category_id=45", null),
											new Section(R.string.menu_text_science,
													"tag/science/",
													"&category_id=23", null),
											new Section(R.string.menu_text_poetry,
													"tag/poetry/",
													"&category_id=163", null),
											new Section(
													R.string.menu_text_adventures,
													"tag/adventures/",
													"&category_id=136", null),
											new Section(R.string.menu_text_prose,
													"tag/prose/",
													"&category_id=40", null),
											new Section(
													R.string.menu_text_religion,
													"tag/religion-spirituality/",
													"&category_id=27", null),

											new Section(R.string.menu_text_antique,
													"tag/antique/",
													"&category_id=144", null),
											new Section(
													R.string.menu_text_thrillers,
													"tag/thrillers/",
													"&category_id=11", null),
											new Section(
													R.string.menu_text_fictionscience,
													"tag/science-fiction/",
													"&category_id=58", null),

									}),

							new GroupSection(TypeContent.text, false,
									new Section[] {
											new Section(R.string.menu_text_magazine,
													"tag/periodic/",
													"&category_id=151", null),
											new Section(
													R.string.menu_text_computers,
													"tag/computers/",
													"&category_id=89", null),
											new Section(
													R.string.menu_text_references,
													"tag/references/",
													"&category_id=52", null),
											new Section(
													R.string.menu_text_technics,
													"/tag/technics/",
													"&category_id=220", null),
											new Section(
													R.string.menu_text_textbooks,
													"tag/textbooks/",
													"&category_id=228", null),
											new Section(
													R.string.menu_text_folklore,
													"tag/folklore/",
													"&category_id=240", null),
											new Section(
													R.string.menu_text_humor,
													"tag/humor/",
													"&category_id=111", null),
									}), }, new Definition("", null, new Property[] {
							new Property("date", "по дате"),
							new Property("name", "по названию"),
							new Property("popular", "по популярности"),
							new Property("rating", "по рейтингу") }),
					TypeEncoder.encode_1251),
			

		};

	}

}
