/* Shared helpers of the passport pages: form-encoded POST, GET, upper-case MD5, the message line, paged tables. */
function enc(data) {
	var parts = [];
	for (var k in data) {
		parts.push(encodeURIComponent(k) + '=' + encodeURIComponent(data[k] == null ? '' : data[k]));
	}
	return parts.join('&');
}

/* Answers the JSON reply, or {flag:'F', msg} when the request or the JSON fails. */
function answer(p) {
	return p.then(function (r) { return r.json(); })
		.catch(function (e) { return {flag: 'F', msg: 'Request failed: ' + e}; });
}

function post(url, data) {
	return answer(fetch(url, {
		method: 'POST',
		credentials: 'same-origin',
		headers: {'Content-Type': 'application/x-www-form-urlencoded; charset=UTF-8'},
		body: enc(data)
	}));
}

function get(url, data) {
	return answer(fetch(data ? url + '?' + enc(data) : url, {credentials: 'same-origin'}));
}

/* What the server compares: MD5 as upper-case hex. */
function md5u(text) {
	return md5(text).toUpperCase();
}

/* The form's fields as an object (name -> value). */
function fields(form) {
	var data = {};
	new FormData(form).forEach(function (v, k) { data[k] = v; });
	return data;
}

/* The button #logout logs out at url, then goes to the address "to" (else the one the answer gives). */
function logoutButton(url, to) {
	document.getElementById('logout').onclick = function () {
		get(url).then(function (a) {
			if (a.flag == 'T') {
				location = to || a.msg;
			} else {
				show(a.msg);
			}
		});
	};
}

/* Shows a text in the element #msg (or the given id). */
function show(text, id) {
	document.getElementById(id || 'msg').textContent = text == null ? '' : text;
}

/*
 * Fills the tbody of table#list from a URL answering {total, rows}, with paging (page, rows) shown
 * in #pager. cols: the row properties shown; buttons: [label, function(row)] pairs for each row.
 * Answers an object with load() and go(step).
 */
function pagedList(url, cols, buttons, rows) {
	var list = {page: 1, rows: rows || 10, total: 0};
	list.pages = function () {
		return Math.max(1, Math.ceil(list.total / list.rows));
	};
	list.load = function () {
		get(url, {page: list.page, rows: list.rows}).then(function (d) {
			var body = document.querySelector('#list tbody');
			body.innerHTML = '';
			list.total = d.total || 0;
			(d.rows || []).forEach(function (row) {
				var tr = body.insertRow();
				cols.forEach(function (c) {
					tr.insertCell().textContent = row[c] == null ? '' : row[c];
				});
				var td = tr.insertCell();
				(buttons || []).forEach(function (b) {
					var btn = document.createElement('button');
					btn.textContent = b[0];
					btn.onclick = function () { b[1](row); };
					td.appendChild(btn);
				});
			});
			if (d.flag == 'F') {
				show(d.msg);
			}
			document.getElementById('pager').textContent =
				'Page ' + list.page + ' of ' + list.pages() + ', ' + list.total + ' in all';
		});
	};
	list.go = function (step) {
		list.page = Math.min(Math.max(1, list.page + step), list.pages());
		list.load();
	};
	list.load();
	return list;
}

/* Calls an action URL (GET), shows its msg and reloads the list. */
function act(url, data, list) {
	get(url, data).then(function (a) {
		show(a.msg);
		list.load();
	});
}
